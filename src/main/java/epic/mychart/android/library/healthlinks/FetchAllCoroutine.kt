/*
 * Starts one concurrent fetch for each requested Health Connect record type, waits for all of
 * them, and fills a shared map with readings keyed by record type. For each type, it fetches daily
 * aggregates when the mapper supplies an aggregate metric, and raw records otherwise. Within
 * either path, it fetches only changes when a data source uid is known, and otherwise covers the
 * look-back window. The results are turned into FlowsheetReading lists, checked against the stored
 * last reading time, and the newest time is saved as a temporary value. Failures other than
 * cancellation are logged, and that type is skipped.
 */
package epic.mychart.android.library.healthlinks

import android.content.Context
import androidx.health.connect.client.HealthConnectClient
import androidx.health.connect.client.aggregate.AggregationResultGroupedByPeriod
import androidx.health.connect.client.records.Record
import epic.mychart.android.library.trackmyhealth.FlowsheetReading
import java.util.concurrent.CancellationException
import kotlin.reflect.KClass
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

/**
 * The caller supplies the scope that runs each async job. The asyncs, cache and returnMap
 * collections are changed in place, so the caller sees every launched job and every stored result.
 */
internal class FetchAllCoroutine(
        private val healthConnectSourcesToFetch: IntArray,
        private val valueSourceUidWithSpecificContent: Map<Int, String>,
        private val storageKey: String,
        private val asyncs: ArrayList<Deferred<Unit>>,
        private val healthConnectClient: HealthConnectClient,
        private val cache: HashMap<Int, String>,
        private val ninetyDaysBack: Int,
        private val context: Context?,
        private val sharedPrefsKey: String,
        private val dataSourceNames: Map<Int, String>,
        private val returnMap: MutableMap<Int, MutableList<FlowsheetReading>>) : suspend (CoroutineScope) -> List<Unit> {

    override suspend fun invoke(scope: CoroutineScope): List<Unit> {
        // A type whose record class is null gets no job at all, so awaitAll only waits on
        // supported types.
        for (recordType in healthConnectSourcesToFetch) {
            val dataSourceUid = valueSourceUidWithSpecificContent[recordType]
            val kClass: KClass<out Record>? = HealthConnectMapper.getRecordClass(recordType)
            if (kClass != null) {
                // The last reading time is read once before the job starts. It is then passed to
                // the accumulate helper, along with the list, to decide which values are kept.
                val lastReadingTime = FlowsheetSyncTask.getLastReadingTime(storageKey, recordType)
                // Each type has its own list, captured by its job. The list only reaches returnMap
                // when it is not empty.
                var list = ArrayList<FlowsheetReading>()

                val aggregateMetric = HealthConnectMapper.getAggregateMetric(recordType)
                if (aggregateMetric != null) {
                    asyncs.add(scope.async {
                        var aggregates: List<AggregationResultGroupedByPeriod>? = null

                        try {
                            // With a known data source only its changes are fetched, otherwise daily aggregates over the look-back window
                            aggregates = if (!dataSourceUid.isNullOrBlank()) {
                                HealthConnectFlowsheetHelper.fetchAggregatesByDayImpl(
                                    HealthConnectFlowsheetHelper.fetchChangesPaged(kClass, recordType, healthConnectClient, dataSourceUid, cache),
                                    aggregateMetric, healthConnectClient)
                            } else {
                                HealthConnectFlowsheetHelper.fetchDailyAggregatesPaged(aggregateMetric, kClass, recordType, ninetyDaysBack, healthConnectClient, cache)
                            }
                        } catch (e: Exception) {
                            // Cancellation is rethrown so that cancelling the scope stops this
                            // job, instead of the cancellation being logged as a fetch error.
                            if (e is CancellationException) {
                                throw e
                            }
                            // Because of the null check below, a failed fetch ends the job with no
                            // readings for this type.
                            aggregates = HealthConnectFlowsheetHelper.logErrorReturningNullImpl(context, e, sharedPrefsKey, recordType)
                        }

                        if (aggregates == null) {
                            return@async
                        }

                        // The !! cannot fail, because the null case has already returned. The
                        // helper fills the list and returns the newest aggregate time, which is
                        // saved below.
                        val newestAggregateTime = HealthConnectFlowsheetHelper.accumulateAggregateValues(aggregates!!, aggregateMetric, kClass, recordType, dataSourceNames[recordType] ?: "", list, lastReadingTime)

                        if (list.isNotEmpty()) {
                            returnMap[recordType] = list
                            // The newest time is only saved when at least one reading was
                            // collected, so a type with nothing new keeps its previous saved time.
                            FlowsheetSyncTask.saveTemporaryLastReadingTime(storageKey, recordType, newestAggregateTime)
                        }
                    })
                } else {
                    asyncs.add(scope.async {
                        var records: List<Record>? = null

                        try {
                            // With a known data source only its changes are fetched, otherwise all records over the look-back window
                            records = if (!dataSourceUid.isNullOrBlank()) {
                                HealthConnectFlowsheetHelper.fetchChangesPaged(kClass, recordType, healthConnectClient, dataSourceUid, cache)
                            } else {
                                HealthConnectFlowsheetHelper.fetchRecordsForDays(ninetyDaysBack, kClass, recordType, healthConnectClient, cache)
                            }
                        } catch (e: Exception) {
                            if (e is CancellationException) {
                                throw e
                            }
                            // As in the aggregate path, an error is logged and the job then
                            // returns early without touching returnMap.
                            records = HealthConnectFlowsheetHelper.logErrorReturningNullImpl(context, e, sharedPrefsKey, recordType)
                        }

                        if (records == null) {
                            return@async
                        }

                        // The helper appends readings to the list and returns the newest record
                        // time, which is stored only if the list is not empty.
                        val newestRecordTime = HealthConnectFlowsheetHelper.accumulateRecordValues(records!!, recordType, dataSourceNames[recordType] ?: "", list, lastReadingTime)

                        if (list.isNotEmpty()) {
                            returnMap[recordType] = list
                            FlowsheetSyncTask.saveTemporaryLastReadingTime(storageKey, recordType, newestRecordTime)
                        }
                    })
                }
            }
        }
        // Waits for every job in asyncs, including any that were in the list before this call. The
        // first job to fail makes awaitAll throw.
        return asyncs.awaitAll()
    }
}
