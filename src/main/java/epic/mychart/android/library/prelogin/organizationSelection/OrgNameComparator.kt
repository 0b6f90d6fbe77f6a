/*
 * Orders WebServer entries by organizationName. compareValues sorts a null name before any
 * non-null one.
 */
package epic.mychart.android.library.prelogin.organizationSelection

import epic.mychart.android.library.prelogin.WebServer

class OrgNameComparator : Comparator<WebServer> {
    override fun compare(o1: WebServer, o2: WebServer): Int = compareValues(o1.organizationName, o2.organizationName)
}
