package app.core

import com.mivanix.datlib.DataElement
import com.mivanix.datlib.DataObject
import java.util.Date
import java.util.Enumeration
import java.util.LinkedList

/**
 * [DataObject]-Implementation, which can hold timestamp.
 *
 *
 * The creation of elements is not supported.
 */
class TimestampedDataObject : DataObject {

    /**
     * Null only while a constructor is running. Every constructor ends with initTimestamp, so
     * getTimestamp returns a value once the object is built.
     */
    private var lastUpdated: Date? = null

    /**
     * Creates a new instance with the given url and initially touches it.
     *
     * @param url the url of the [DataObject]
     */
    constructor(url: Int) : super(url) {
        initTimestamp()
    }

    /**
     * Creates a new instance of this with the data of the given [DataObject]. This
     * means, the element of the given [DataObject] will be taken and will be
     * wrapped by [TimestampedDataObject]-object to provide the interface methods.
     *
     * @param dataObject the [DataObject] to be wrapped
     */
    constructor(dataObject: DataObject?) : super(dataObject) {
        initTimestamp()
    }

    /**
     * Creates a new, empty instance of [TimestampedDataObject] for the signal of the given url name.
     *
     * @param byteArrayStr the url name, e.g. "Dashboardindicators"
     */
    constructor(byteArrayStr: String?) : super(UrlTranslationCache.getInstance().getUrlId(byteArrayStr)) {
        initTimestamp()
    }

    /**
     * Touches this, if a timestamp is not already set.
     */
    private fun initTimestamp() {
        // An existing timestamp is kept. Each constructor calls this exactly once, so in practice
        // it always stamps the creation time.
        if (null == this.lastUpdated) {
            touch()
        }
    }

    /**
     * Checks whether this contains the element with the given identifier.
     */
    fun hasElement(elementIdentifier: String?): Boolean {
        return containsElement(UrlTranslationCache.getInstance().getAttributeId(elementIdentifier))
    }

    /**
     * Sets the value of the [DataElement] with the given elementId. If there is no
     * [DataElement] with the given elementId, no new [DataElement] will be
     * created.
     *
     * Also calls [.touch].
     *
     * @param elementId the elementId
     * @param value     the value, which should be set
     */
    fun setElementValue(elementId: Int, value: Any?) {
        // A missing element is not created, and the timestamp moves only when a value was actually
        // written. For example, setElementValue(7, x) with no element 7 leaves lastUpdated
        // unchanged.
        val element = findElement(elementId)
        if (null != element) {
            element.value = value
            touch()
        }
    }

    /**
     * Searches the [DataElement]s of this [DataObject] and returns the one
     * which has the elementIdentifier of the given [String]. If there is no
     * [DataElement] with the given identifier, null will be returned.
     *
     * The identifier is a [String] value for an element. The elementId is the
     * integer associated to this [String] value.
     *
     * @param elementIdentifier a [String] value of the element
     * @return the [DataElement], otherwise null
     */
    fun getElement(elementIdentifier: String?): UrlDataElement? {
        // The string identifier is mapped to its integer id, which is then matched against each
        // element's url.
        val elementId = UrlTranslationCache.getInstance().getAttributeId(elementIdentifier)
        return findWrappedElement(elementId)
    }

    /**
     * Returns the current double value of the element identified by the given unique
     * [String] Identifier.
     *
     * For more informations, see
     * [getElement]
     *
     * @param elementIdentifier a [String]-element identifier
     * @return the value of the element, otherwise 0, if no element could be found
     */
    fun getDoubleValue(elementIdentifier: String?): Double {
        // Returns 0.0 both when no element matches and when reading the value throws, so such a
        // 0.0 looks the same as a stored zero.
        var value = 0.0
        val element = getElement(elementIdentifier)
        if (null != element) {
            try {
                value = element.doubleValue
            } catch (e: NullPointerException) {
                VwcLogger.warn(TAG, "Exception in getDoubleValue", e)
            }
        }
        return value
    }

    /**
     * Sets the last updated timestamp to now.
     */
    fun touch() {
        // Uses wall-clock time, so the timestamp follows any change to the system clock.
        lastUpdated = Date(System.currentTimeMillis())
    }

    fun getUrlAsString(): String {
        return UrlTranslationCache.getInstance().getUrlName(this.url)
    }

    /**
     * Matches elements by url using the same scan as findWrappedElement.
     */
    override fun containsElement(elementId: Int): Boolean {
        return findWrappedElement(elementId) != null
    }

    fun getTimestamp(): Date? {
        return lastUpdated
    }

    /**
     * Finds the [DataElement] with the given elementId. If there is no
     * [DataElement] with the given elementId, null will be returned.
     *
     * @param elementId the id of the [DataElement], which should be returned
     * @return the [DataElement], otherwise null
     */
    fun findElement(elementId: Int): DataElement? {
        // Linear scan in enumeration order. The first element whose url equals elementId wins, and
        // later duplicates are never returned.
        val it: Enumeration<*> = this.elements()
        while (it.hasMoreElements()) {
            val element = it.nextElement() as DataElement
            if (element.url == elementId) {
                return element
            }
        }
        return null
    }

    /**
     * Finds the [DataElement] with the given elementId. If there is no
     * [DataElement] with the given elementId, null will be returned.
     *
     * @param elementId the id of the [DataElement], which should be returned
     * @return the [DataElement], otherwise null
     */
    fun findWrappedElement(elementId: Int): UrlDataElement? {
        val it: Enumeration<*> = this.elements()
        while (it.hasMoreElements()) {
            val element = it.nextElement() as DataElement
            if (element.url == elementId) {
                // Each call builds a new wrapper that carries this object's url.
                return UrlDataElement(this.url, element)
            }
        }
        return null
    }

    /**
     * Gets all [DataElement]s which are wrapped in [UrlDataElement].
     *
     * @return all [DataElement]s which are wrapped
     */
    fun getWrappedElements(): List<UrlDataElement> {
        // One wrapper per element, in enumeration order. The list is empty when there are no
        // elements.
        val elements: MutableList<UrlDataElement> = LinkedList()
        val it: Enumeration<*> = this.elements()
        while (it.hasMoreElements()) {
            elements.add(UrlDataElement(this.url, it.nextElement() as DataElement))
        }
        return elements
    }

    override fun toString(): String {
        return ""
    }

    /**
     * Factory to generate [TimestampedDataObject]-instances.
     */
    companion object Factory {
        private val TAG: String = TimestampedDataObject::class.java.getSimpleName()

        /**
         * Wraps the given [DataObject] as [TimestampedDataObject]
         *
         * @param dataObject the [DataObject] which should be wrapped
         * @return the wrapped [DataObject] as [TimestampedDataObject]
         */
        fun wrap(dataObject: DataObject?): TimestampedDataObject? {
            // Null input gives null. An existing TimestampedDataObject is returned unchanged and
            // keeps its timestamp; any other DataObject gets a new wrapper stamped now.
            if (dataObject == null) {
                return null
            }
            return if (dataObject is TimestampedDataObject) {
                dataObject
            } else TimestampedDataObject(dataObject)
        }
    }
}
