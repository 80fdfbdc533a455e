/*
 * Reads data-* attributes from the opening tag of the div whose id is provided_data and returns
 * them keyed by the FormField each name matches; without that div the map is empty.
 */
package app.core;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import de.daldazo.avacar.backend_integration.fsag.ContractWebHelper.FormField;

public class ProvidedDataParser {
    public static boolean containsProvidedData(String html) {
        return html.contains("<div id=\"provided_data\"");
    }

    private static Map<FormField, String> parseDataAttributes(String docWithProvidedData) {
        Map<FormField, String> providedData = new HashMap<>();
        // Captures the attribute name after data- and the quoted value without its quotes:
        // data-name="x" gives key name and value x.
        Pattern pattern = Pattern.compile("data-([\\w]*)=\\\"([^\\\"]*)\\\"");

        Matcher matcher = pattern.matcher(docWithProvidedData);
        while(matcher.find()) {
            String key = matcher.group(1);
            String value = matcher.group(2);

            FormField selectedField = null;
            // The first field whose matches accepts the key wins; if two attributes map to the
            // same field, the later value replaces the earlier.
            for (FormField possibleField: FormField.values()) {
                if (possibleField.matches(key)) {
                    selectedField = possibleField;
                    break;
                }
            }

            // filter unknown form fields
            if (selectedField != null) {
                providedData.put(selectedField, value);
            }
        }
        return providedData;
    }

    public static Map<FormField, String> parseProvidedData(String html) {
        Map<FormField, String> providedData = new HashMap<>();

        if (containsProvidedData(html)) {
            int start = html.indexOf("<div id=\"provided_data\"");
            int end = html.indexOf('>', start);
            // Only the text up to the first '>' after the div start is searched, so attributes of
            // elements inside the div are ignored.
            providedData = parseDataAttributes(html.substring(start, end + 1));
        }
        return providedData;
    }
}
