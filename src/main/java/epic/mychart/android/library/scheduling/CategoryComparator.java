package epic.mychart.android.library.scheduling;

import epic.mychart.android.library.customobjects.Category;
import epic.mychart.android.library.utilities.LocaleUtil;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class CategoryComparator implements Comparator {

    /**
     * Compares the names of the two specified {@link Category} objects according to the locale rules.
     * The category whose value is "#" is sorted to the end of the list.
     * Comparison is secondary strength.
     * @param cat1 The first category to compare.
     * @param cat2 The second category to compare.
     * @return a negative number if first category name is less than second category; 0 if the first category
     * equals to second; a positive number if the first category is greater than second.
     */
    public int compareCategories(Category cat1, Category cat2) {
        // Categories that are equal return 0 before the "#" rule is checked.
        if (cat1.equals(cat2)) {
            return 0;
        }

        // "#" sorts last no matter its name; two "#" categories fall through to the name
        // comparison.
        if (cat1.getValue().equals("#") && !cat2.getValue().equals("#")) {
            return 1;
        }
        if (cat2.getValue().equals("#") && !cat1.getValue().equals("#")) {
            return -1;
        }

        Locale currentLocale = LocaleUtil.getCurrentJavaLocale();
        Collator collator = Collator.getInstance(currentLocale);

        collator.setDecomposition(Collator.CANONICAL_DECOMPOSITION);
        // Secondary strength counts accents but ignores case, so "abc" and "ABC" compare as equal.
        collator.setStrength(Collator.SECONDARY);

        return collator.compare(cat1.getName(), cat2.getName());
    }

    @Override
    public int compare(Object o1, Object o2) {
        return this.compareCategories((Category)o1, (Category)o2);
    }
}
