/*
 * Holds one live-data slot for a book's element list and fills it from the education service,
 * either for an encounter or for a patient. Both getters share the slot, so whichever getter runs
 * first creates it, picks the source and starts the only request. Later calls, with any book id or
 * context, return that same live data. A successful response posts its element list into the live
 * data. A failure is passed to the error listener, if one is set when the failure arrives.
 */
package com.brivitra.patientengagement.education.book;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEEncounter;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.education.EducationServiceProvider;
import com.brivitra.patientengagement.education.models.GetBookResponse;

/**
 * View model holding a book retrieved from the education service.
 *
 * The book is only requested the first time it is asked for; later requests
 * return the same live data. If any failures occur during retrieval they will
 * be returned to the errorListener provided via setErrorListener.
 */
public class BookViewModel extends ViewModel {
    /**
     * Read only when a failure arrives, so a listener set after a getter has started the request
     * still receives that request's failures.
     */
    private BookErrorListener errorListener;
    /**
     * Null until the first getter call. Once set, it marks that a request was started, and it
     * stops either getter from requesting again.
     */
    private MutableLiveData bookLiveData;

    // Requests the book for the encounter from the service and passes its
    // elements to the live data once it is retrieved.
    private void fetchBookForEncounter(String bookId, EncounterContext encounterContext) {
        IPEEncounter encounter = encounterContext.getEncounter();
        // With no encounter, no request is made and the live data stays empty. The getter has
        // already created bookLiveData, so later getter calls do not try again.
        if (encounter == null) {
            return;
        }

        IWebService service = EducationServiceProvider.getInstance().getBookForEncounter(bookId, encounterContext,
                encounter.getIdentifier(), encounter.getContactSerialNumber());

        service.setCompleteListener(new OnWebServiceCompleteListener() {
            @Override
            public void onWebServiceComplete(Object o) {
                onBookLoaded((GetBookResponse)o);
            }

            public void onBookLoaded(GetBookResponse response) {
                // postValue may be called from any thread, so the listener's callback thread does
                // not matter. Observers receive the value on the main thread.
                bookLiveData.postValue(response.getEducationElementList());
            }
        });

        service.setErrorListener(new OnWebServiceErrorListener() {
            @Override
            public void onWebServiceError(WebServiceFailedException e) {
                // Without a listener the failure is dropped and the live data simply never gets a
                // value.
                if (errorListener != null) {
                    errorListener.onBookLoadFailed(e);
                }
            }
        });

        service.run();
    }

    /**
     * Same listener wiring as the encounter fetch, but it needs no encounter, so the request is
     * always sent.
     */
    private void fetchBookForPatient(String bookId, PatientContext patientContext) {
        IWebService service = EducationServiceProvider.getInstance().getBookForPatient(bookId, patientContext);

        service.setCompleteListener(new OnWebServiceCompleteListener() {
            @Override
            public void onWebServiceComplete(Object o) {
                onBookLoaded((GetBookResponse)o);
            }

            public void onBookLoaded(GetBookResponse response) {
                bookLiveData.postValue(response.getEducationElementList());
            }
        });

        service.setErrorListener(new OnWebServiceErrorListener() {
            @Override
            public void onWebServiceError(WebServiceFailedException e) {
                if (errorListener != null) {
                    errorListener.onBookLoadFailed(e);
                }
            }
        });

        service.run();
    }

    /**
     * The live data is created before the fetch runs. A second call with a different bookId
     * returns the first book's live data and starts no new request.
     */
    MutableLiveData getBookForEncounter(String bookId, EncounterContext encounterContext) {
        if (bookLiveData == null) {
            bookLiveData = new MutableLiveData();
            fetchBookForEncounter(bookId, encounterContext);
        }

        return bookLiveData;
    }

    MutableLiveData getBookForPatient(String bookId, PatientContext patientContext) {
        if (bookLiveData == null) {
            bookLiveData = new MutableLiveData();
            fetchBookForPatient(bookId, patientContext);
        }

        return bookLiveData;
    }

    public void setErrorListener(BookErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    /**
     * Failure callback, given the exception the web service reported for the book request.
     */
    interface BookErrorListener {
        void onBookLoadFailed(WebServiceFailedException e);
    }
}
