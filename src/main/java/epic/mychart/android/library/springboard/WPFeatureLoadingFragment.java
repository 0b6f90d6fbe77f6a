/*
 * Loads custom features once for its host activity and hands them over through
 * WPFeatureLoadingListener. onCreate starts ExtensibilityService.loadCustomFeatures when custom
 * features are enabled and nothing has been requested or loaded yet; onFeaturesLoaded keeps the
 * visible features, passes them to a StatementListAdapter, and delivers them once that adapter
 * reports ready. The fragment is retained across configuration changes and also saves the features
 * and the loaded flag in its state bundle, so a recreated fragment can deliver without requesting
 * again. A failed load shows a toast and delivers whatever list is currently held.
 */
package epic.mychart.android.library.springboard;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import epic.mychart.android.library.R;
import epic.mychart.android.library.fragments.HostedFragment;
import epic.mychart.android.library.customobjects.ServerList;
import epic.mychart.android.library.customobjects.ServerResponse;
import epic.mychart.android.library.utilities.StatementListAdapter;
import epic.mychart.android.library.utilities.TextViewUtil;

import java.util.ArrayList;
import java.util.List;

public class WPFeatureLoadingFragment extends HostedFragment implements ExtensibilityService.FeatureListener, StatementListAdapter.Listener {

    private ArrayList features = new ArrayList<>(0);
    private boolean didLoadCustomFeatures;
    /**
     * Set once the request starts; because the instance is retained, it stops a second request
     * after a configuration change.
     */
    private boolean requestedFeatures;
    private WPFeatureLoadingListener listener;
    private StatementListAdapter loader = new StatementListAdapter(this);

    private void showFeatures(ArrayList features) {
        loader.populate(getContext(), features);
    }

    private static final String TAG = ".springboard.WPFeatureLoadingFragment#";

    private static final String FEATURES_KEY = TAG + "_features";
    private static final String DIDLOADFEATURES_KEY = TAG + "_didLoadCustomFeatures";


    public static WPFeatureLoadingFragment newInstance() {
        WPFeatureLoadingFragment fragment = new WPFeatureLoadingFragment();
        fragment.setRetainInstance(true);
        return fragment;
    }

    private void deliverFeatures() {
        // Delivery waits until the adapter is ready, and only then is the load marked done.
        if (!loader.isReady()) {
            return;
        }
        didLoadCustomFeatures = true;
        listener.onFeaturesReady(features);
    }

    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null && !savedInstanceState.isEmpty()) {
            features.clear();
            ArrayList<CustomFeature> feats = savedInstanceState.getParcelableArrayList(FEATURES_KEY);
            features.addAll(feats);

            didLoadCustomFeatures = savedInstanceState.getBoolean(DIDLOADFEATURES_KEY);
        }
    }

    public boolean getDidLoadCustomFeatures() {
        return didLoadCustomFeatures;
    }

    public ArrayList getFeatures() {
        return features;
    }

    public void setDidLoadCustomFeatures(boolean didLoad) {
        didLoadCustomFeatures = didLoad;
    }

    @Override
    public void onRetry() {
        didLoadCustomFeatures = true;
        listener.onFeaturesReady(features);
    }

    public interface WPFeatureLoadingListener {

        void onFeaturesReady(List items);

    }

    @Override
    public void onLoadFeaturesFailed(ServerResponse serverResponse) {
        Toast.makeText(getContext(), R.string.wp_main_customfeatureserror, Toast.LENGTH_LONG).show();
        // didLoadCustomFeatures stays false here, so the saved state does not mark the load as
        // done.
        listener.onFeaturesReady(features);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Verify that the host activity implements the callback interface
        if (context instanceof WPFeatureLoadingListener) {
            listener = (WPFeatureLoadingListener) context;
        }
        else {
            // A host that does not implement WPFeatureLoadingListener fails at attach time rather
            // than at the first callback.
            throw new ClassCastException(context.toString()
                    + " must implement " + WPFeatureLoadingListener.class.getName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (TextViewUtil.shouldUseCustomFeatures()) {
            restoreState(savedInstanceState);
            // When a restored or retained load has already finished, passing null skips
            // repopulating the list and goes straight to delivery.
            if (!requestedFeatures && !didLoadCustomFeatures) {
                ExtensibilityService.loadCustomFeatures(this);
                requestedFeatures = true;
            } else if (didLoadCustomFeatures){
                onFeaturesLoaded(null);
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onSaveInstanceState(Bundle saveLocation) {
        super.onSaveInstanceState(saveLocation);
        saveLocation.putParcelableArrayList(FEATURES_KEY, features);
        saveLocation.putBoolean(DIDLOADFEATURES_KEY, didLoadCustomFeatures);
    }

    @Override
    public boolean isActivityFinishing() {
        return getActivity().isFinishing();
    }

    @Override
    public void onFeaturesLoaded(ServerList list) {
        if (list != null){
            features.clear();
            // Only the items CustomFeature.filterVisible keeps are stored, and the old list is
            // cleared first so a repeated load does not duplicate entries.
            features.addAll(CustomFeature.filterVisible(list.getItems()));
            showFeatures(features);
        }
        deliverFeatures();
    }
}
