/*
 * Holds the feed's list of Subject values as LiveData, and keeps a side list of weak references to
 * each observer that also implements FeedInvalidationListener, so other code can reach them
 * through getObservers. observe and removeObserver keep that list in step with the LiveData's own
 * observers. onActive calls the FeedChangeListener given at construction each time the data gains
 * its first active observer.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * A LiveData that tracks FeedInvalidationListener observers so that holders can notify them. It
 * also reports to a FeedChangeListener whenever onActive() runs.
 */
public class ItemFeedLiveData extends MutableLiveData<List<Subject>> {
    /**
     * May be null, in which case onActive does only the base work.
     */
    private FeedChangeListener listener;
    // Weak references to the observers that listen for feed invalidation
    private List<WeakReference<FeedLiveModel.FeedInvalidationListener>> observers = new ArrayList<>();

    public ItemFeedLiveData(FeedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void observe(LifecycleOwner owner, Observer<? super List<Subject>> observer) {
        super.observe(owner, observer);
        if (observer instanceof FeedLiveModel.FeedInvalidationListener) {
            observers.add(new WeakReference<>((FeedLiveModel.FeedInvalidationListener) observer));
        }
    }

    @Override
    protected void onActive() {
        super.onActive();
        if (listener != null) {
            listener.onFeedChanged();
        }
    }

    @Override
    public void removeObserver(Observer<? super List<Subject>> observer) {
        super.removeObserver(observer);
        if (observer instanceof FeedLiveModel.FeedInvalidationListener) {
            // Removing the observer's WeakReference
            for (WeakReference<FeedLiveModel.FeedInvalidationListener> listener : observers) {
                // Matches by identity, and the loop breaks right after removing, so the list is
                // not iterated again after it changes.
                if (listener.get() == observer) {
                    observers.remove(listener);
                    break;
                }
            }
        }
    }

    /**
     * Returns the live list itself, so callers see later additions and removals.
     */
    public List<WeakReference<FeedLiveModel.FeedInvalidationListener>> getObservers() {
        return observers;
    }

    public interface FeedChangeListener {
        void onFeedChanged();
    }
}
