/*
 * Extends the questionnaire web view manager so that, each time the hosting fragment resumes, all
 * web views are reloaded and a questionnaires-complete action is broadcast. The parent's resume
 * handling runs only after both steps.
 */
package com.brivitra.patientengagement.questionnaires;

import android.content.Context;

import androidx.annotation.NonNull;

import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.WebViewUtil;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;

import java.util.Optional;

/**
 * Webview Fragment Manager that sends the web view reload broadcast and a questionnaires complete broadcast.
 */
public class QuestionnairesAnswerWebViewFragmentManager extends QuestionnairesWebViewFragmentManager {

    /**
     * Any receiver registered for this exact action string is notified, so the string must stay
     * identical to what listeners register for.
     */
    private static void broadcastQuestionnairesComplete(@NonNull Context context) {
        BroadcastManager.sendBroadcastAction(context,
                "com.brivitra.patientengagement.questionnaires.broadcast.IQuestionnairesComponentAPI.ACTION_QUESTIONNAIRES_COMPLETE");
    }

    /**
     * getContext returns null when the fragment is detached, and in that case no broadcast is
     * sent.
     */
    private void broadcastCompletion(@NonNull MyChartWebViewFragment fragment) {
        Optional.ofNullable(fragment.getContext())
                .ifPresent(QuestionnairesAnswerWebViewFragmentManager::broadcastQuestionnairesComplete);
    }

    @Override
    public boolean isCacheEnabled() {
        return false;
    }

    @Override
    public void onResume(@NonNull MyChartWebViewFragment fragment) {
        // This runs on every resume, not only the first one, so listeners can receive the
        // completion action several times for one fragment.
        Optional.ofNullable(fragment.getContext())
                .ifPresent(WebViewUtil::reloadWebViews);

        broadcastCompletion(fragment);

        super.onResume(fragment);
    }
}
