package com.brivitra.patientengagement.homepage.menu;

import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;

import androidx.core.util.Pair;

import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.homepage.audit.HomePageMenuAuditEvent;
import com.brivitra.patientengagement.homepage.audit.HomePageMenuAuditEventUtils;
import com.brivitra.patientengagement.homepage.menu.webservice.items.MenuGroup;
import com.brivitra.patientengagement.homepage.menu.webservice.items.MenuItem;
import com.brivitra.patientengagement.homepage.menu.webservice.items.SearchRating;
import com.brivitra.patientengagement.homepage.menu.webservice.items.SearchResult;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Filters the display of navigation menus each keystroke.
 */
public class MenuSearchWatcher implements TextWatcher {
    /**
     * Held so the next keystroke can cancel this search before it runs, so only the latest text is
     * searched.
     */
    private Runnable pendingSearch; // The most recent search injected into the handler loop
    /**
     * Bound to the looper of the thread that creates this watcher, so searches and listener
     * callbacks run on that thread.
     */
    private Handler handler = new Handler();
    private List menuGroups;
    private SearchResultsListener resultsListener;

    /**
     * Set by suppressNextAudit and cleared at the end of every pending search that runs, so it
     * covers one executed search only.
     */
    private boolean suppressAudit = false;

    private Pattern diacriticPattern = Pattern.compile("\\p{M}"); // Look for diacritics.

    /**
     * Check if a menu item matches the search criteria, and, if so, return its match rating.
     *
     * @param menuItem Item to check for a match against the search term.
     * @param input String by which to search the menu item.
     * @return Match rating (or NO_MATCH) paired with the matched text.
     */
    private Pair<SearchRating, String> matchItem(final MenuItem menuItem, String input) {
        // Lower rating values rank higher; the check on WORD_IN_SYNONYM replaces only a rating
        // with a larger value.
        SearchRating rating = SearchRating.NO_MATCH;
        String displayText;
        int searchIndex; // Index of search input's position in the string.

        // Hyphens count as spaces on both sides, so "x-ray" matches "x ray" and a word after a
        // hyphen counts as a word start. The input is not stripped of diacritics here; search does
        // that before calling.
        String cleanedInput = input.replace("-", " ").toLowerCase();
        String cleanedDisplayText = stripDiacritics(menuItem.getDisplayText()).replace("-", " ").toLowerCase();
        int inputLength = input.length();
        // Example: input "lab" against "Test Lab Results" finds index 5, and the space before it
        // gives WORD_IN_ITEM.
        searchIndex = cleanedDisplayText.indexOf(cleanedInput);
        displayText = "";
        // Later occurrences are still checked, since a later one may begin a word even when the
        // first is mid-word.
        while (searchIndex != -1) {
            displayText = menuItem.getDisplayText();
            // A match at the very start is the best possible result, so it returns without
            // checking synonyms.
            if (searchIndex == 0) {
                return new Pair<>(SearchRating.START_OF_ITEM, displayText);
            } else if (cleanedDisplayText.charAt(searchIndex - 1) == ' ') {
                rating = SearchRating.WORD_IN_ITEM;
            } else if (rating == SearchRating.NO_MATCH) {
                rating = SearchRating.TEXT_IN_ITEM;
            }
            // Resumes after the current match, so overlapping occurrences are not counted twice.
            searchIndex = cleanedDisplayText.indexOf(cleanedInput, searchIndex + inputLength);
        }
        // No start-of-item match in the display string. Check synonyms.
        String[] synonyms = menuItem.getSynonyms();
        // Synonyms are checked even after a display-text match; they change the result only under
        // the conditions below.
        if (synonyms != null) {
            for (String synonym : synonyms) {
                cleanedDisplayText = stripDiacritics(synonym).replace("-", " ").toLowerCase();
                searchIndex = cleanedDisplayText.indexOf(cleanedInput);
                while (searchIndex != -1) {
                    if (searchIndex == 0) {
                        return new Pair<>(SearchRating.START_OF_SYNONYM, synonym);
                    } else if (cleanedDisplayText.charAt(searchIndex - 1) == ' ') {
                        // Keeps whichever of the current rating and WORD_IN_SYNONYM has the
                        // smaller value, and shows the synonym only when it wins.
                        if (rating == SearchRating.NO_MATCH || rating.getValue() > SearchRating.WORD_IN_SYNONYM.getValue()) {
                            rating = SearchRating.WORD_IN_SYNONYM;
                            displayText = synonym;
                        }
                    } else if (rating == SearchRating.NO_MATCH) {
                        // A plain substring hit in a synonym only fills an empty result; any
                        // earlier match is kept.
                        rating = SearchRating.TEXT_IN_SYNONYM;
                        displayText = synonym;
                    }
                    searchIndex = cleanedDisplayText.indexOf(cleanedInput, searchIndex + inputLength);
                }
            }
        }

        // displayText is the item text for item matches, the synonym for synonym matches, and
        // empty for NO_MATCH.
        return new Pair<>(rating, displayText);
    }

    private String cleanWithPositions(String text, List<Integer> positions) {
        StringBuilder cleaned = new StringBuilder();
        int i = 0;
        while (i < text.length()) {
            int next = i + Character.charCount(text.codePointAt(i));
            String piece = stripDiacritics(text.substring(i, next)).replace("-", " ").toLowerCase();
            for (int j = 0; j < piece.length(); j++) {
                positions.add(i);
            }
            cleaned.append(piece);
            i = next;
        }
        return cleaned.toString();
    }

    private String stripDiacritics(String input) {
        // NFD splits accented letters into a base letter plus combining marks, which the pattern
        // then removes, e.g. "é" becomes "e".
        String normalized = Normalizer.normalize(input, Normalizer.Form.NFD);
        return diacriticPattern.matcher(normalized).replaceAll("");
    }

    /**
     * Does nothing. Necessary for TextWatcher interface.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Highlight all occurrences of the search string in the menu item text display.
     *
     * @param matchText Text to search.
     * @param searchString Search term, indicating the text to highlight.
     * @return Styled text to display.
     */
    public CharSequence highlightMatches(String matchText, String searchString) {
        // Blank text yields an empty string rather than a span.
        if (StringUtils.isBlank(matchText)) {
            return "";
        }
        Spannable spannedText = new SpannableString(matchText);
        List<Integer> originalPositions = new ArrayList<>();
        String cleanedMatchText = cleanWithPositions(matchText, originalPositions);
        if (StringUtils.isBlank(searchString)) {
            return spannedText;
        }
        int searchIndex;
        String cleanedSearchString = searchString.replace("-", " ").toLowerCase();
        boolean keepSearching = true;
        int lastMatchEndPosition = 0;
        while (keepSearching) {
            // Each search starts after the previous match, so highlighted spans never overlap.
            searchIndex = cleanedMatchText.indexOf(cleanedSearchString, lastMatchEndPosition);
            if (searchIndex != -1) {
                // Positions come from the cleaned copy and are mapped back to the original text.
                int matchEnd = searchIndex + cleanedSearchString.length();
                int spanStart = originalPositions.get(searchIndex);
                int lastStart = originalPositions.get(matchEnd - 1);
                int spanEnd = lastStart + Character.charCount(matchText.codePointAt(lastStart));
                if (matchEnd < originalPositions.size()) {
                    spanEnd = Math.max(spanEnd, originalPositions.get(matchEnd));
                } else {
                    spanEnd = matchText.length();
                }
                spannedText.setSpan(new BackgroundColorSpan(Color.YELLOW), spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                lastMatchEndPosition = matchEnd;
            } else {
                keepSearching = false;
            }
        }
        return spannedText;
    }

    /**
     * Search the Menu Items for a string.
     *
     * @param searchString String by which to search.
     * @return List of search results.
     */
    public List<SearchResult> search(String searchString) {
        // Check for invalid or empty searches
        if (StringUtils.isBlank(searchString)) {
            // Null means no search was run, as opposed to an empty list for no matches.
            return null;
        }
        // Each reduction is rechecked for blankness; for example "--" is not blank after trimming
        // but becomes blank once dashes turn into spaces, and so returns null.
        String matchString = stripDiacritics(searchString.trim());
        if (StringUtils.isBlank(matchString)) {
            return null;
        }
        String dashlessString = matchString.replace("-", " ");
        if (StringUtils.isBlank(dashlessString)) {
            return null;
        }

        // The dashed form is passed on; matchItem and highlightMatches replace dashes themselves.
        return findMatches(matchString);
    }

    /**
     * Check for (and collate) the list of matches for the search text against all menu items.
     *
     * @param searchText Search term by which to filter the menu items.
     * @return Filtered and sorted list of search results.
     */
    public List<SearchResult> findMatches(String searchText) {
        // Null until setMenuGroups has supplied groups.
        if (menuGroups == null) {
            return null;
        }

        List<SearchResult> searchResults = new ArrayList<>();
        for (MenuGroup menuGroup : (List<MenuGroup>) menuGroups) {
            for (final MenuItem item : menuGroup.getMenuItems()) {
                // An item listed in several groups is added once, as judged by SearchResult
                // equality.
                if (searchResults.contains(new SearchResult(item))) {
                    continue;
                }
                Pair<SearchRating, String> ratingPair = matchItem(item, searchText);
                SearchRating rating = ratingPair.first;
                String subtext = ratingPair.second;
                if (rating != SearchRating.NO_MATCH) {
                    CharSequence displayText = highlightMatches(subtext, searchText);
                    // Odd ratings put the highlighted match in the main text; even ratings keep
                    // the item text and show the match as subtext.
                    if (rating.getValue() % 2 != 0) {
                        // odd ratings show the highlighted match as the main text
                        searchResults.add(new SearchResult(item, rating, displayText, null, item.getIconDescriptor(), subtext));
                    } else {
                        // other ratings keep the display text and show the highlighted match as subtext
                        searchResults.add(new SearchResult(item, rating, item.getDisplayText(), displayText, item.getIconDescriptor(), subtext));
                    }
                }
            }
        }

        // Order comes from SearchResult's natural ordering.
        Collections.sort(searchResults);

        return searchResults;
    }

    /**
     * Set the source menu groups.
     *
     * @param menuGroups Source menu groups for searching.
     */
    public void setMenuGroups(List menuGroups) {
        this.menuGroups = menuGroups;
    }

    /**
     * Set the listener to fire when search results arrive.
     *
     * @param listener Object to handle search results.
     */
    void setResultsListener(SearchResultsListener listener) {
        this.resultsListener = listener;
    }

    /**
     * Tell this watcher to suppress auditing for the next search action. Useful for home page searches.
     */
    public void suppressNextAudit() {
        suppressAudit = true;
    }

    /**
     * Schedules a search for the new text, replacing any search still pending.
     * Blank text is handled right away; other text after a 200 ms delay.
     *
     * @param text   Search string.
     * @param start  Currently unused.
     * @param before Number of characters replaced.
     * @param count  Number of characters added.
     */
    @Override
    public void onTextChanged(final CharSequence text, int start, int before, int count) {
        // Cancelling the earlier search debounces typing: only the last change within the delay is
        // searched.
        if (pendingSearch != null) {
            handler.removeCallbacks(pendingSearch);
        }
        pendingSearch = new Runnable() {
            @Override
            public void run() {
                if (resultsListener != null) {
                    if (StringUtils.isBlank(text)) {
                        if (!suppressAudit) {
                            HomePageMenuAuditEventUtils.INSTANCE.logEvent(new HomePageMenuAuditEvent(HomePageMenuAuditEvent.MenuActionType.INPUT_CLEARED, ""));
                        }
                        resultsListener.onSearchResults(null);
                    } else {
                        List results = search(text.toString());
                        HomePageMenuAuditEvent.MenuActionType actionType;
                        // Net change in length; replacing one character with one gives 0 and is
                        // logged as INPUT_DELETED.
                        if (count - before > 0) { // We've added at least one character
                            actionType = HomePageMenuAuditEvent.MenuActionType.INPUT_ENTERED;
                        } else { // Deleted one or more characters
                            actionType = HomePageMenuAuditEvent.MenuActionType.INPUT_DELETED;
                        }
                        // suppressAudit is checked only for cleared input; non-blank searches are
                        // always logged.
                        HomePageMenuAuditEventUtils.INSTANCE.logEvent(new HomePageMenuAuditEvent(actionType, text.toString(), results));
                        resultsListener.onSearchResults(results);
                    }
                }
                // Reset even when no listener is set, so the suppression never lasts past one run.
                suppressAudit = false;
            }
        };
        // Clearing is shown at once, while typed text waits 200 ms for further keystrokes.
        if (StringUtils.isBlank(text)) {
            handler.post(pendingSearch);
        } else {
            handler.postDelayed(pendingSearch, 200);
        }
    }

    /**
     * Does nothing. Necessary for TextWatcher interface.
     */
    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * A basic interface for the MenuSearchWatcher to communicate results.
     */
    public interface SearchResultsListener {
        void onSearchResults(List searchResults);
    }

}
