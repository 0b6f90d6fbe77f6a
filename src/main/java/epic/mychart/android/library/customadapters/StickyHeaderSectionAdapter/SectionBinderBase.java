/*
 * Declares an empty abstract base type with no members or behavior.
 */
package epic.mychart.android.library.customadapters.StickyHeaderSectionAdapter;

public abstract class SectionBinderBase { }
