/*
 * Turns a push payload into an action in the given activity. handle reads a JSON string from the
 * "action" extra and parses it, unless the string is empty or the activity is finishing.
 * showNotification then acts at once when there is no message, or shows a dialog whose OK button
 * performs the action. Type "deeplink" is routed through Deeplink and logged to analytics, type
 * "browser" opens a browser intent, and any other type does nothing.
 */
package com.talnemex.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.norvolin.tv.push.v2.interfaces.PushDataHandler;
import com.talnemex.analytics.AnalyticsTracker;
import com.talnemex.deeplink.Deeplink;
import com.talnemex.libbugsnag.ErrorReporter;
import com.talnemex.smartphone.StringIds;
import com.talnemex.v3.navigation.RouterImpl;

import org.json.JSONException;
import org.json.JSONObject;

public class PushNotificationHandler implements PushDataHandler {

    private static Intent toBrowserIntent(String link) {
        if (!link.startsWith("http://") && !link.startsWith("https://")) {
            link = "http://" + link;
        }
        return new Intent(Intent.ACTION_VIEW, Uri.parse(link));
    }

    private static class PushPayload {
        private String message;
        private String link;
        private String type;

        /**
         * Each key is optional and leaves its field null when absent. JSON that fails to parse is
         * logged and leaves all three fields null, which hasContent then rejects.
         */
        PushPayload(String dataString) {
            try {
                JSONObject data = new JSONObject(dataString);
                if (data.has("message")) {
                    message = data.getString("message");
                }
                if (data.has("link")) {
                    link = data.getString("link");
                }
                if (data.has("type")) {
                    type = data.getString("type");
                }
            } catch (JSONException e) {
                DebugLog.logException(e);
            }
        }
    }

    private AlertDialog buildDialog(final Activity activity, final PushPayload payload) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setMessage(payload.message)
                .setTitle(StringIds.notificationTitle);

        // With a type and a link, Cancel dismisses the dialog and OK performs the action;
        // otherwise a single OK button only dismisses it.
        if (hasContent(payload)) {
            builder.setNegativeButton(android.R.string.cancel, null).setPositiveButton(activity.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handleAction(activity, payload);
                }
            });
        } else {
            builder.setNegativeButton(activity.getString(android.R.string.ok), null);
        }
        return builder.create();
    }

    private void handleAction(Activity activity, PushPayload payload) {
        if (!hasContent(payload)) {
            return;
        }
        if ("deeplink".equals(payload.type)) {
            final Uri data = Uri.parse(payload.link);
            AnalyticsTracker.sendDeepLinkEvent("Deeplink", "push", data);
            Deeplink.INSTANCE.handleUri(data, new RouterImpl(activity));
        } else if ("browser".equals(payload.type)) {
            activity.startActivity(toBrowserIntent(payload.link));
        }
    }

    private boolean hasContent(PushPayload payload) {
        return payload != null && !TextUtils.isEmpty(payload.type) && !TextUtils.isEmpty(payload.link);
    }

    private void showNotification(Activity activity, PushPayload payload) {
        // The catch covers an immediate action and showing the dialog. An action run later from
        // the dialog's OK button happens outside it.
        try {
            if (TextUtils.isEmpty(payload.message)) {
                handleAction(activity, payload);
            } else {
                buildDialog(activity, payload).show();
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, null);
        }
    }

    @Override
    public void handle(Bundle data, Activity activity) {
        final String dataString = data.getString("action");
        if (!TextUtils.isEmpty(dataString) && !activity.isFinishing()) {
            showNotification(activity, new PushPayload(dataString));
        }
    }
}
