package com.brivitra.patientengagement.core.search

import com.brivitra.patientengagement.core.utilities.StringUtils
import java.util.Locale
import java.util.SortedMap
import kotlin.math.max
import kotlin.math.min

/**
 * Class used to conduct fuzzy string matching searches.
 */
class StringSearchEngine(searchConfiguration: SearchConfiguration) {
    var filter: ((ISearchable) -> Boolean)? = null
    var searchConfiguration: SearchConfiguration = searchConfiguration
    constructor(): this(SearchConfiguration())

    private var lastLongerString: String = ""
    private var lastMatchFlags: BooleanArray = booleanArrayOf()
    
    private fun computeSimilarity(stringOne: String, stringTwo: String): InternalSearchResult {

        val longer: String
        val shorter: String
        if (stringOne.length > stringTwo.length) {
            longer = stringOne
            shorter = stringTwo
        } else {
            longer = stringTwo
            shorter = stringOne
        }

        // Records the second argument, not the longer one; matchCharacters compares against its
        // length to pick which flag array to keep.
        lastLongerString = stringTwo

        return matchCharacters(shorter.uppercase(Locale.getDefault()), longer.uppercase(Locale.getDefault()))
    }

    private fun buildResult(
        shorterString: String,
        shorterStringMatchFlags: BooleanArray,
        longerString: String,
        longerStringMatchFlags: BooleanArray,
        matches: Int,
        matchConfidence: Float
    ): InternalSearchResult {
        val longerStringNormalizedMatches = CharArray(matches)
        var longerStringNormalizedMatchesIdx = 0
        val shorterStringNormalizedMatches = CharArray(matches)
        var shorterStringNormalizedMatchesIdx = 0


        val longerStringMatchFlagLen = longerStringMatchFlags.size
        var shorterStringInitialMatches = 0


        for (i in 0 until longerStringMatchFlagLen) {
            if (longerStringMatchFlags[i]) {
                longerStringNormalizedMatches[longerStringNormalizedMatchesIdx] = longerString[i]
                longerStringNormalizedMatchesIdx++
            }

            if (i < shorterString.length){
                if (shorterStringMatchFlags[i]){
                    shorterStringNormalizedMatches[shorterStringNormalizedMatchesIdx] = shorterString[i]
                    shorterStringNormalizedMatchesIdx++
                }
                // Counts equal characters at the same index anywhere in the shorter string, not
                // only a leading run, so "ABCD" vs "XBCD" gives 3.
                if (shorterString[i] == longerString[i]) {
                    shorterStringInitialMatches++
                }
            }
        }


        var transpositions = 0
        // Winkler bonus uses at most 4 positions.
        val prefixLen = min(shorterStringInitialMatches, 4)
        for (i in 0 until matches){
            if (shorterStringNormalizedMatches[i] != longerStringNormalizedMatches[i])
                transpositions++
        }
        // Each out-of-order pair is counted from both sides, hence the halving.
        transpositions /= 2

        // Jaro similarity: for 4 matches in strings of length 4 and 5 with no transpositions, (1 +
        // 0.8 + 1) / 3 = 0.933.
        val jaro = (matchConfidence / shorterString.length + matchConfidence / longerString.length +
                (matchConfidence - transpositions) / matchConfidence) / 3

        // The prefix boost applies only at 0.70 or above, so weak matches are never lifted.
        val result = if (jaro < 0.70f){
            jaro
        } else{
            // For jaro 0.9 and prefix 4: 0.9 + 0.4 * 0.1 = 0.94.
            val jaroWinkler = jaro + 0.10f * prefixLen * (1 - jaro)
            jaroWinkler
        }
        // matchPrefix needs the first characters to agree.
        return InternalSearchResult(result, (shorterStringInitialMatches != 0 && shorterString[0] == longerString[0]), shorterStringInitialMatches)
    }

    private fun generateTermPhrases(searchString: String, searchTerm: String): ArrayList<String>{
        val phrases = ArrayList<String>()
        val searchStringWords = searchString.split(" ")
        val searchTermWords = searchTerm.split(" ")
        val searchStringNumWords = searchStringWords.count()

        // In our calculation, the number of words composing the string searched for must not exceed the number
        // that compose the string being matched against.  If that is the case, we cannot generate anything
        // from the calculation other than the searchTerm string itself.

        if (searchStringNumWords > searchTermWords.count()) {
            phrases.add(searchTerm)
            return phrases
        }

        // Number of extra starting positions; a 2-word search against a 4-word term gives 2, so
        // starts 0 to 2.
        val iterations = searchTermWords.count() - searchStringNumWords

        for (mainIndex in 0..iterations) {
            // The first phrase will always be the first word in the next word set
            var phrase = searchTermWords[mainIndex]
            var nextWordIdx = mainIndex

            if (searchStringNumWords == 1) {
                phrases.add(phrase.trim())
            } else {
                // Repeats the same start word with each later run of following words, so phrases
                // need not be contiguous.
                for (phraseComputeIndex in mainIndex..(searchTermWords.count() - searchStringNumWords)) {
                    for (secondaryIndex in 1..searchStringNumWords - 1) {
                        phrase += " ${searchTermWords[nextWordIdx + secondaryIndex]}"
                    }

                    // Shorten the current phrase if it is too long, add it to our ArrayList, then clear so we can start again
                    if ((phrase.length - searchString.length - 3) > 0) {
                        phrase = phrase.dropLast(phrase.length - searchString.length - 3)
                    }

                    phrases.add(phrase.trim())

                    // Show we don't need to keep this phrase
                    phrase = searchTermWords[mainIndex]
                    nextWordIdx += 1
                }
            }
        }

        return phrases
    }
    
    private fun matchCharacters(shorterString: String, longerString: String): InternalSearchResult {
        // Characters only count as matching when they lie within this distance of each other
        var range = min(longerString.length / 2 - 1, 3)
        if (range < 0) range = 0

        val shorterStringMatchFlags = BooleanArray(shorterString.length)
        val longerStringMatchFlags = BooleanArray(longerString.length)
        // BooleanArray already starts false, so these fills change nothing.
        shorterStringMatchFlags.fill(false)
        longerStringMatchFlags.fill(false)

        var matches = 0
        var matchConfidence = 0f

        for (i in 0 until shorterString.length) {

            val currentChar = shorterString[i]
            val jlbound = max(0, i - range)
            val jhbound = min(i + range + 1, longerString.length)

            for (j in jlbound until jhbound) {
                if (!longerStringMatchFlags[j]) {
                    if (currentChar == longerString[j]) {
                        shorterStringMatchFlags[i] = true
                        longerStringMatchFlags[j] = true
                        matches++
                        matchConfidence++
                        break
                    }
                }
            }
        }

        // With no matches buildResult would divide by zero, so a zero result is returned and the
        // stale flags are cleared.
        if (matches == 0) {
            lastMatchFlags = booleanArrayOf()
            return InternalSearchResult(0.0f, false, 0)
        }

        // Keeps the flags of whichever string was the second argument to computeSimilarity, when
        // lengths allow telling them apart; search reads these for the match highlight.
        lastMatchFlags = if (shorterString.length == lastLongerString.length) shorterStringMatchFlags else longerStringMatchFlags

        return buildResult(
            shorterString, shorterStringMatchFlags,
            longerString, longerStringMatchFlags,
            matches, matchConfidence
        )
    }

    /**
     * Executes a search of the [StringSearchEngine]'s [SearchConfiguration]'s [ISearchable]s using
     * the given [searchString].
     *
     * Returns a List of [SearchResult]s grouped by match success based on the first char of the
     * target string, followed by a length comparison of the candidate string, then ordered by
     * prefix length and confidence in descending order.
     *
     * @param searchString A String respresenting the text to search the [SearchConfiguration]'s
     *   [ISearchable]s with.
     * @return An ordered ArrayList<SearchResult> of the searched [ISearchable]s.
     *
     */

    fun search(searchString: String): ArrayList<SearchResult> {
        if (searchConfiguration.searchables.isEmpty()) {
            // If no candidates are found, there's nothing to do
            var nilResults: ArrayList<SearchResult> = ArrayList<SearchResult>()
            return nilResults
        }
        val trimmedSearchText = searchString.trim()
        // Collapsing whitespace keeps word counts from split(" ") consistent with the phrases
        // built from it.
        val normalizedSearchText = trimmedSearchText.replace("\\s+".toRegex(), " ")

        // This is the object that will hold all of the sorted search results
        var orderedResultsList = ArrayList<SearchResult>()

        // Each of the following objects will actually hold an array of the results
        var startResultsA = mutableMapOf<Int, SortedMap<Float, MutableList<SearchResult>>>().toSortedMap()
        var startResultsB = mutableMapOf<Int, SortedMap<Float, MutableList<SearchResult>>>().toSortedMap()
        var innerResultsA = mutableMapOf<Int, SortedMap<Float, MutableList<SearchResult>>>().toSortedMap()
        var innerResultsB = mutableMapOf<Int, SortedMap<Float, MutableList<SearchResult>>>().toSortedMap()

        var innerSearchResult: SearchResult? = null
        for (block in searchConfiguration.searchables) {
            // A null filter accepts everything.
            if (filter?.let { !it(block) } == true) {
                // Any objects that fail the filter test are instantly rejected
                continue
            }
            var bestConfidence = 0f
            innerSearchResult = null

            var innerInitialLengthIsLonger: Boolean = false
            var innerInitialMatchIsPrefix: Boolean = false
            var innerInitialMatchPrefixLength: Int = 0

            // Execute comparisons on the strings belonging to the blocks we're searching
            for (searchString in block.searchStrings) {
                // Blank strings are skipped so they cannot produce empty comparisons.
                if (StringUtils.isBlank(searchString)) {
                    continue
                }

                //Do an initial pairing, comparing the searchText as a whole to the block string
                val initialResult = computeSimilarity(normalizedSearchText, searchString)
                // These defaults stand only until a phrase overwrites them.
                var phraseMatchIsPrefix = initialResult.matchPrefix
                var phraseMatchPrefixLength = initialResult.prefixAmount

                for (phrase in generateTermPhrases(normalizedSearchText, searchString)) {

                    val candidateResults = ArrayList<Float>()
                    val duplicateConfidence: Float

                    val spaceCount = phrase.count{ ch -> (ch == ' ') }
                    val phraseWords = phrase.split(" ")
                    val searchStringWords = normalizedSearchText.split(" ")
                    // A single-word phrase is compared with the whole search text.
                    if (spaceCount + 1 == 1) {
                        val wholePhraseResult = computeSimilarity(normalizedSearchText, phrase)
                        duplicateConfidence = wholePhraseResult.resultConfidence
                        phraseMatchIsPrefix = wholePhraseResult.matchPrefix
                        phraseMatchPrefixLength = wholePhraseResult.prefixAmount
                    } else {
                        var duplicateFlags: BooleanArray = booleanArrayOf()
                        // Compares word x of the search text with word x of the phrase; both have
                        // spaceCount + 1 words after trimming only if no empty words appear.
                        for (x in 0..spaceCount) {
                            val greedyResult = computeSimilarity(searchStringWords[x], phraseWords[x])
                            // Appends a true after every word but the last to stand for the
                            // separating space, so the flags line up with the phrase characters.
                            duplicateFlags += when {
                                x != spaceCount -> lastMatchFlags + true
                                else -> {
                                    lastMatchFlags
                                }
                            }
                            candidateResults.add(greedyResult.resultConfidence)

                            // The prefix information is taken from the first word of the phrase
                            if (x == 0) {
                                phraseMatchIsPrefix = greedyResult.matchPrefix
                                phraseMatchPrefixLength = greedyResult.prefixAmount
                            }
                        }
                        // Phrase confidence is the plain average of the per-word scores.
                        duplicateConfidence = candidateResults.sum() / candidateResults.size

                        // Replaces the per-word flags left by the last comparison with the joined
                        // phrase flags.
                        lastMatchFlags = duplicateFlags
                    }

                    // True when the search text is longer than the matched phrase, which raises
                    // the required confidence.
                    val innerLengthIsLonger = normalizedSearchText.length > phrase.length

                    // Thresholds: 0.75 for a prefix match not shorter than the search, 0.85
                    // without prefix, 0.80 and 0.90 when the phrase is shorter; a result must also
                    // beat the best so far for this object.
                    if (duplicateConfidence > bestConfidence && ((duplicateConfidence > 0.7501f && !innerLengthIsLonger && phraseMatchIsPrefix)
                        || (duplicateConfidence > 0.8501f && !innerLengthIsLonger && !phraseMatchIsPrefix)
                        || (duplicateConfidence > 0.8010f && innerLengthIsLonger && phraseMatchIsPrefix)
                        || (duplicateConfidence > 0.9010f && innerLengthIsLonger && !phraseMatchIsPrefix))) {

                        // Only the best phrase across all of the object's strings is kept, so each
                        // object appears at most once.
                        innerSearchResult = SearchResult(block, duplicateConfidence, phrase, lastMatchFlags)
                        bestConfidence = duplicateConfidence
                        innerInitialLengthIsLonger = innerLengthIsLonger
                        innerInitialMatchPrefixLength = phraseMatchPrefixLength
                        innerInitialMatchIsPrefix = phraseMatchIsPrefix

                    }
                }

            }

            // Four buckets by prefix match and length; they are emitted in the order startA,
            // innerA, startB, innerB.
            if (innerSearchResult != null) {
                if (innerInitialMatchIsPrefix) {
                    if (innerInitialLengthIsLonger) {
                        addToBucket(innerResultsA, innerSearchResult, innerInitialMatchPrefixLength)
                    } else {
                        addToBucket(startResultsA, innerSearchResult, innerInitialMatchPrefixLength)
                    }
                } else {
                    if (innerInitialLengthIsLonger) {
                        addToBucket(innerResultsB, innerSearchResult, innerInitialMatchPrefixLength)
                    } else {
                        addToBucket(startResultsB, innerSearchResult, innerInitialMatchPrefixLength)
                    }
                }
            }
        }


        // Populate orderedResultsList now that we're finished
        // Iterate over the map keys from the start results
        for (tag in startResultsA.keys.sortedDescending()) {
            // Each map will contain a list set inside of it.
            val listSet = startResultsA[tag]!!

            // Iterate over each one to throw the objects into the master list
            for (listSetElement in listSet.keys.sortedDescending()) {
                orderedResultsList.addAll(listSet[listSetElement]!!)
            }
        }
        // Repeat for the inner results
        for (tag in innerResultsA.keys.sortedDescending()) {
            // Each map will contain a list set inside of it.
            val listSet = innerResultsA[tag]!!

            // Iterate over each one to throw the objects into the master list
            for (listSetElement in listSet.keys.sortedDescending()) {
                orderedResultsList.addAll(listSet[listSetElement]!!)
            }
        }
        // Repeat for the start results B
        for (tag in startResultsB.keys.sortedDescending()) {
            // Each map will contain a list set inside of it.
            val listSet = startResultsB[tag]!!

            // Iterate over each one to throw the objects into the master list
            for (listSetElement in listSet.keys.sortedDescending()) {
                orderedResultsList.addAll(listSet[listSetElement]!!)
            }
        }
        // Repeat for the inner results B
        for (tag in innerResultsB.keys.sortedDescending()) {
            // Each map will contain a list set inside of it.
            val listSet = innerResultsB[tag]!!

            // Iterate over each one to throw the objects into the master list
            for (listSetElement in listSet.keys.sortedDescending()) {
                orderedResultsList.addAll(listSet[listSetElement]!!)
            }
        }

        // Resets shared state so the next search starts clean; this engine is not safe for
        // concurrent searches.
        lastMatchFlags = booleanArrayOf()
        lastLongerString = ""

        return orderedResultsList
    }

    /** Helper function to simplify addition of [SearchResult]s to a prefix bucket
     * resultsMap a mutable map containing key-value structure of integers mapping into trees mapping into lists of [SearchResult]s
     * that make up a searchBucket holding our current ordered results
     * searchResult The result of the [StringSearchEngine] we are adding to the results bucket
     * prefixLength The length of the prefix of the searchResult relative to the input search string
     */
    private fun addToBucket(resultsMap: MutableMap<Int, SortedMap<Float, MutableList<SearchResult>>>, searchResult: SearchResult, prefixLength: Int) {
        // Groups by prefix count then by exact confidence value; equal floats share one list.
        if (resultsMap.containsKey(prefixLength)) {
            if (resultsMap[prefixLength]?.containsKey(searchResult.resultConfidence) == true) {
                resultsMap[prefixLength]?.get(searchResult.resultConfidence)?.add(searchResult)
            } else {
                resultsMap[prefixLength]!![searchResult.resultConfidence] = mutableListOf(searchResult)
            }
        } else {
            resultsMap[prefixLength] = sortedMapOf(searchResult.resultConfidence to mutableListOf(searchResult))
        }
    }
    
}
