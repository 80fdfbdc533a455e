/*
 * Extends FileItem with a primary action, an enabled flag, a schedule descriptor and a result, and
 * its withFilter method returns a ServiceStatusSource for a given Filter.
 */
package app.core;

import java.util.List;

public interface ServiceStatusSource extends FileItem {

    PrimaryAction getPrimaryAction();

    boolean isEnabled();

    ServiceStatusSource withFilter(final Filter filter);

    @Override List<Constructor> getConstructors();

    TypeDescriptor getSchedule();

    @Override ActionResult getResult();
}
