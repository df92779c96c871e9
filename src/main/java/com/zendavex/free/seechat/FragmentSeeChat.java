/*
 * Shows stored messages in a list the user can search, and lets the user type or dictate a reply
 * and pass it to an installed messaging app. While the fragment is resumed, a MessageReceiver
 * registered with LocalBroadcastManager calls onNewMessage, which reloads the list. onPause
 * unregisters the receiver. Each reload, whether from resume, search, a new message or deletion,
 * asks MessagesBusiness for messages matching the current search text and replaces the adapter.
 * Dictated text comes back through onActivityResult and fills the reply field.
 */
package com.zendavex.free.seechat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zendavex.free.R;
import com.zendavex.free.adds.AdsLogic;
import com.zendavex.free.model.Message;
import com.zendavex.free.model.MessagesBusiness;
import com.zendavex.free.model.SenderPackagesHelper;
import com.zendavex.free.model.StringHelper;
import com.zendavex.free.model.TalkingContactActionsBusiness;
import com.zendavex.free.preferences.PreferencesDto;
import com.zendavex.free.preferences.PreferencesHelper;

import java.util.ArrayList;

public class FragmentSeeChat extends Fragment implements
        MessageReceiver.IncomingMessageListener,
        View.OnClickListener, SearchView.OnQueryTextListener {

    /**
     * Speech recognition is started from the fragment itself, so this fragment's onActivityResult
     * receives the result for this code.
     */
    private final int REQ_CODE_SPEECH_INPUT = 100;
    /**
     * The messaging app is started through the activity with this code, so those results go to the
     * hosting activity and not to onActivityResult here.
     */
    private static final int SHARE_TO_MESSENGER_REQUEST_CODE = 1;
    private ListView listViewMessages;
    private TextView emptyMessages;
    private EditText messageToSend;
    private ImageButton launchWhatsApp;
    private ImageButton dictateMessage;

    /**
     * Null until the user types in the search view; the same value drives both the query and the
     * highlighting in the adapter.
     */
    private String searchQuery;
    private PreferencesDto prefs;
    private ArrayList<Message> listMessages;

    private ChatMessageListAdapter messagesListAdapter;

    /**
     * Contains all the message business logic
     */
    private MessagesBusiness business = new MessagesBusiness();

    /**
     * The same receiver object is used on every resume and pause, so registering and unregistering
     * always pass the same instance.
     */
    private MessageReceiver messageReceiver = new MessageReceiver();
    private AdsLogic adsLogic = new AdsLogic();

    public AdsLogic getAdsLogic() {
        return adsLogic;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Preferences are read only when the view is created, so later changes reach this fragment
        // only when its view is created again.
        prefs = PreferencesHelper.readPreferences(getActivity());
        View view = inflater.inflate(R.layout.fragment_see_chat, container, false);
        listViewMessages = (ListView) view.findViewById(R.id.listMessages);
        emptyMessages = (TextView) view.findViewById(R.id.messagesEmpty);
        messageToSend = (EditText) view.findViewById(R.id.messageToSend);
        launchWhatsApp = (ImageButton) view.findViewById(R.id.openWhatsApp);
        dictateMessage = (ImageButton) view.findViewById(R.id.dictateMessage);
        launchWhatsApp.setOnClickListener(this);
        dictateMessage.setOnClickListener(this);

        getAdsLogic().Init(getActivity(), view, true, true);

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.see_chat, menu);

        final MenuItem searchItem = menu.findItem(R.id.search);
        // The search view reports to this fragment, so each edit of the query calls
        // onQueryTextChange.
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(this);

        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the clean-messages item is handled here; every other item goes to the superclass.
        if (item.getItemId() == R.id.action_clean_messages) {
            askForCleanMessages();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // The receiver is registered before the list loads, so messages announced from then on
            // cause a reload. An exception ends the block, so a failed reload also skips resuming
            // the ad.
            registerMessageReceiver();
            refreshMessagesList();
            getAdsLogic().resumeAdd();
        } catch (Exception e) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // This pairs with the registration in onResume, so no new-message callbacks reach the
            // fragment while it is paused.
            unRegisterMessageReceiver();
            getAdsLogic().pauseAdd();
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            getAdsLogic().destroyAdd();
        } catch (Exception e) {
        }
    }

    /**
     * This method contains the logic to be executed by the respective fragment
     * when it is notified onNewMessage
     */
    @Override
    public void onNewMessage() {
        // Called by MessageReceiver when the broadcast arrives; a failed reload is swallowed, so
        // the callback does not throw.
        try {
            refreshMessagesList();
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        switch (viewId) {
            case R.id.openWhatsApp:
                // When the warning preference is on, the app opens only after the user confirms in
                // a dialog.
                if (!prefs.isWarnLeavingIncognito()) {
                    launchWhatsApp();
                } else {
                    askToLeaveIncognito();
                }
                break;
            case R.id.dictateMessage:
                promptSpeechInput();
                break;
        }
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Every change to the text reloads from MessagesBusiness; returning true marks the event
        // as handled.
        searchQuery = newText;
        refreshMessagesList();
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        searchQuery = query;
        refreshMessagesList();
        return true;
    }

    private void refreshMessagesList() {
        listMessages = business.findMessagesMatching(searchQuery, getActivity());
        // Configure view
        if (!listMessages.isEmpty()) {
            listViewMessages.setVisibility(View.VISIBLE);
            emptyMessages.setVisibility(View.GONE);
        } else {
            if (StringHelper.isNotEmpty(searchQuery)) {
                String message = String.format(getActivity().getResources().getString(R.string.fragment_see_chat_no_messages_matching), searchQuery);
                emptyMessages.setText(message);
            } else {
                emptyMessages.setText(R.string.messages_empty);
            }
            emptyMessages.setVisibility(View.VISIBLE);
            listViewMessages.setVisibility(View.GONE);
        }

        // A new adapter is built on every reload, so it picks up the current query and the
        // time-format preference.
        messagesListAdapter = new ChatMessageListAdapter(getActivity(), listMessages, prefs.getTimeFormat(), searchQuery);
        listViewMessages.setAdapter(messagesListAdapter);
    }

    /**
     * Register message receiver to be able to refresh the list of messages when a new message arrives
     */
    private void registerMessageReceiver() {
        try {
            // The listener is set before registration, so the first broadcast already has a
            // target.
            messageReceiver.setMessageListener(this);
            IntentFilter intentFilter = new IntentFilter(
                    TalkingContactActionsBusiness.ACTION_NEW_WHATSAPP);
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                    messageReceiver, intentFilter);
        } catch (Exception ex) {
        }
    }

    /**
     * Unregister the message receiver
     */
    private void unRegisterMessageReceiver() {
        try {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(messageReceiver);
        } catch (Exception ex) {
        }
    }

    /**
     * Advise the user that will leave the incognito mode and will access the WhatsApp application
     * so he/she will leave the scope of the application
     */
    private void askToLeaveIncognito() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getActivity().getResources().getString(R.string.Leave_incognito_mode_title));
        builder.setMessage(getActivity().getResources().getString(R.string.Leave_incognito_mode_message));
        builder.setPositiveButton(getActivity().getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                launchWhatsApp();
            }
        });

        builder.setNegativeButton(getActivity().getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Launch the installed sender application, sending a message if one was entered
     */
    private void launchWhatsApp() {
        String message = messageToSend.getText().toString();
        try {
            // An empty package name means no supported messaging app was found, and the user sees
            // an error toast.
            String senderPackage = SenderPackagesHelper.getInstalledSenderPackage(getActivity());
            if (StringHelper.isNotEmpty(senderPackage)) {
                // With text, the app gets a plain-text ACTION_SEND share and the field is cleared
                // after the start. Without text, the app is just opened through its launch intent,
                // if it has one.
                if (StringHelper.isNotEmpty(message)) {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setPackage(senderPackage);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, message);
                    sendIntent.setType("text/plain");
                    getActivity().startActivityForResult(sendIntent, SHARE_TO_MESSENGER_REQUEST_CODE);
                    messageToSend.setText("");
                } else {
                    // Launch the sender application but without sending a message
                    Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage(senderPackage);
                    if (intent != null) {
                        getActivity().startActivityForResult(intent, SHARE_TO_MESSENGER_REQUEST_CODE);
                    }
                }
            } else {
                Toast.makeText(getActivity(), getString(R.string.send_message_error), Toast.LENGTH_LONG).show();
            }

        } catch (Exception ex) {
            // Any failure while looking up or starting the app shows the same error toast.
            Toast.makeText(getActivity(), getString(R.string.send_message_error), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Provides the dictate message
     */
    private void promptSpeechInput() {
        try {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.send_message_dictate_prompt));
            // If no app handles speech recognition, ActivityNotFoundException is caught and a
            // toast says dictation is not supported.
            startActivityForResult(intent, REQ_CODE_SPEECH_INPUT);
        } catch (ActivityNotFoundException a) {
            Toast.makeText(getActivity(), getString(R.string.send_message_dictate_not_supported), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Advise the user that will clean the messages stored in the application
     */
    private void askForCleanMessages() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.Delete_Messages);
        builder.setMessage(getActivity().getResources().getString(R.string.Sure_Delete_Messages));
        builder.setPositiveButton(getActivity().getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Messages are deleted only on the positive answer, and the reload that follows
                // shows the empty state.
                business.deleteAllMessages();
                refreshMessagesList();
            }
        });

        builder.setNegativeButton(getActivity().getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only a successful speech result that carries data is used; the first recognition
        // candidate replaces whatever the reply field held.
        if (requestCode == REQ_CODE_SPEECH_INPUT && resultCode == Activity.RESULT_OK && null != intent) {
            ArrayList<String> messages = intent.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            messageToSend.setText(messages.get(0));
        }
    }
}
