/*
 * Shows one conversation thread, passed in as a serialized list under the "messageObj" extra, and
 * lets the user append replies to it. On creation it treats the first message as the thread head,
 * reports it as Read through the application, and marks it read in the database and in memory.
 * Each send builds a Message, appends it to the in-memory list, redraws the list and writes the
 * whole list to the database. When the shared hub connection held by the application is connected,
 * the send also pushes the reply through the hub proxy. Otherwise the message stays locally
 * Pending. Back actions return to MainActivity with the message tab extra.
 */
package com.pelnerel.trackitassessment.messages;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelnerel.trackitassessment.MainActivity;
import com.pelnerel.trackitassessment.R;
import com.pelnerel.trackitassessment.VigilAssessmentApplication;
import com.pelnerel.trackitassessment.models.Message;
import com.pelnerel.trackitassessment.utilities.CommonFunctions;
import com.pelnerel.trackitassessment.utilities.ConnectionDetector;
import com.pelnerel.trackitassessment.utilities.DatabaseHelper;
import com.pelnerel.trackitassessment.utilities.DatabaseManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import microsoft.aspnet.signalr.client.ConnectionState;
import microsoft.aspnet.signalr.client.hubs.HubConnection;
import microsoft.aspnet.signalr.client.hubs.HubProxy;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageActivity extends Activity {

    // Creating Activity fields for the user interface and signalR connection objects
    private MessageAdapter adapter;

    private EditText messageInput;
    private ListView messageList;
    /**
     * Holds the thread from the intent extra. Index 0 is used as the thread head, and the last
     * element's id is used as the id of an outgoing reply.
     */
    private ArrayList<Message> messages;

    //for signalR conection

    HubConnection hubConnection;
    /**
     * Taken from the application in onCreate. sendReply invokes both hub methods on it.
     */
    HubProxy hubProxy;
    /**
     * Starts as an empty Message and is replaced in onCreate by messages.get(0). Its MESSAGE_ID
     * becomes the parent of every new message, and its SENDER_PNO becomes the new message's
     * SENDER_ID.
     */
    Message selectedMessage = new Message();

    DatabaseHelper databaseHelper;

    TextView senderNameView;
    RelativeLayout sendLayout;
    ImageView backButton;
    LinearLayout topLayout;
    ProgressBar progressBar;

    ConnectionDetector connectionDetector;
    VigilAssessmentApplication application;

    private SharedPreferences preferences;

    /**
     * Stays "" unless the UserDetails table exists. It is used as the sender in both the local
     * Message and the hub payload.
     */
    private String senderUniqueId = "";

    /**
     * This is used to send reply to message to a user
     *
     * @param targetMessage     message object which is to be replied
     * @param replyMessageString reply message values which is to be sent
     *
     * */

    private void sendReply(Message targetMessage, String replyMessageString){
        // The hub receives a JSON array holding one reply object, serialized to a string.
        JSONArray data = new JSONArray();
        JSONObject item = new JSONObject();
        try {
            // sendMessage appends the new message before calling this method, so the last element
            // is that message and the server id matches the local id.
            item.put("MESSAGE_ID", messages.get(messages.size()-1).getMESSAGE_ID());
            item.put("REPLY",replyMessageString);
            item.put("RECEIVER_ID",targetMessage.getSENDER_ID());
            item.put("SENDER_ID",senderUniqueId);
            item.put("PARRENT_MESSAGEID",targetMessage.getMESSAGE_ID());
            item.put("STATUS","PENDING");
            data.put(item);
        } catch (JSONException e) {
            // If a put throws, the item is never added to the array, and "[]" is still sent by the
            // invokes below.
            e.printStackTrace();
        }
        // The reply is invoked first, then CheckNewReceivedMessage is invoked with the same
        // receiver id that was put in the payload.
        hubProxy.invoke("ReplyOfMessage", data.toString());
        hubProxy.invoke("CheckNewReceivedMessage", targetMessage.getSENDER_ID());
    }


    /**
     * This is used to send message to a user either online or offline.
     *
     * If the phone is offline the message is only stored locally with a pending status.
     * */

    private void sendMessage() {
        //If Phone is connected to the internet then sending the message simultaneously

        if (connectionDetector.isConnectingToInternet() && application.hubConnection != null) {
            // Online branch: empty input only shows a toast, and the input is still cleared below.
            if (!messageInput.getText().toString().isEmpty()) {
                Message m = new Message();
                m.setMESSAGE_ID(newMessageId());
                // The new message points at the thread head, swaps the head's phone number into
                // SENDER_ID, and uses this user's unique id as SENDER_PNO.
                m.setHAS_PARENT(selectedMessage.getMESSAGE_ID());
                m.setMESSAGE_TEXT(messageInput.getText().toString());
                m.setMESSAGE_TYPE("SENDING");
                // Locale.US keeps the month abbreviation in English whatever the device locale is.
                SimpleDateFormat regionUS = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss",Locale.US );
                m.setRECEIVED_DATE(regionUS.format(new Date()));
                m.setSENDER_ID(selectedMessage.getSENDER_PNO());
                m.setSENDER_NAME(preferences.getString("user_logged_in",""));
                m.setSENDER_PNO(senderUniqueId);
                m.setSTATUS_MESSAGE("Pending");
                // The message is appended before the database write because insertMessagesToDb
                // receives the whole list, including the new entry.
                messages.add(m);
                refreshList();
                DatabaseManager.getInstance().getHelper().insertMessagesToDb(messages);
                // The outer check only ensures the connection exists, so its live state is tested
                // here. The database copy written above keeps "Pending", and only the in-memory
                // entry becomes "Delivered".
                if (application.hubConnection != null && application.hubConnection.getState() == ConnectionState.Connected) {
                    messages.get(messages.size()-1).setSTATUS_MESSAGE("Delivered");
                    refreshList();
                    // This must run before the input is cleared at the end of the branch, because
                    // the reply text is read from the field here.
                    sendReply(selectedMessage, messageInput.getText().toString());
                }
            } else {
                Toast.makeText(MessageActivity.this, "Please type message to send", Toast.LENGTH_SHORT)
                        .show();
            }
            messageInput.setText("");
        } else {
            // Offline branch: the same message is built and stored as Pending, and the hub is
            // never invoked.
            if (!messageInput.getText().toString().isEmpty()) {
                Message m = new Message();
                m.setMESSAGE_ID(newMessageId());
                m.setHAS_PARENT(selectedMessage.getMESSAGE_ID());
                m.setMESSAGE_TEXT(messageInput.getText().toString());
                m.setMESSAGE_TYPE("SENDING");
                SimpleDateFormat regionUS = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss",Locale.US );
                m.setRECEIVED_DATE(regionUS.format(new Date()));
                m.setSENDER_ID(selectedMessage.getSENDER_PNO());
                m.setSENDER_NAME(preferences.getString("user_logged_in",""));
                m.setSENDER_PNO(senderUniqueId);
                m.setSTATUS_MESSAGE("Pending");
                messages.add(m);
                refreshList();
                DatabaseManager.getInstance().getHelper().insertMessagesToDb(messages);
                messageInput.setText("");
            } else {
                Toast.makeText(MessageActivity.this, "Please type message to send", Toast.LENGTH_LONG)
                        .show();
            }
       }
    }


    /**
     * This is used to navigate back to inbox messages list
     */

    void goBack(){
        // FLAG_ACTIVITY_CLEAR_TOP brings an existing MainActivity to the front and removes
        // activities above it. The string extra "true" selects the message tab, and finish()
        // closes this screen.
        Intent intent = new Intent(this,MainActivity.class);
        intent.putExtra("msgTab","true");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();

    }

    /**
     * This is used to refresh message list
     * */

    public void refreshList() {
        // A new adapter is built on every call instead of notifying the old one. Selecting the
        // last index scrolls to the newest message.
        adapter = new MessageAdapter(MessageActivity.this, messages);
        messageList.setAdapter(adapter);
        messageList.setSelection(messages.size()-1);
    }

    public String newMessageId() {
        // A random UUID string, so locally created ids do not collide with each other.
        return UUID.randomUUID().toString();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() finishes this activity, and goBack then starts MainActivity
        // explicitly.
        super.onBackPressed();
        goBack();
    }

    @Override
     protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_activity);
        messages = new ArrayList<>();
        // This replaces the list created above with the extra. The extra must be present and
        // non-empty, because refreshList and get(0) below read it.
        messages = (ArrayList<Message>) getIntent().getSerializableExtra("messageObj");
        sendLayout = (RelativeLayout) findViewById(R.id.layout_send);
        messageInput = (EditText) findViewById(R.id.et_message);
        connectionDetector = new ConnectionDetector(this);

        // Initialize chat application data
        application = ((VigilAssessmentApplication) getApplicationContext());
        // This is the application's shared connection and may be null. sendMessage checks
        // application.hubConnection before using it.
        hubConnection = application.hubConnection;
        hubProxy = application.hubProxy;

        messageList = (ListView) findViewById(R.id.lv_msgList);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Must run after messages and messageList are assigned, since it reads both.
        refreshList();


        // Initializing the databse object
        databaseHelper = DatabaseManager.getInstance().getHelper();
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        //getting userUniqueID
        if(databaseHelper.isTableExists(databaseHelper.getWritableDatabase(), "UserDetails")){
            // The unique id is looked up by the "ProxyUsername" preference, and only when the
            // UserDetails table exists.
            senderUniqueId = databaseHelper.getUserUniqueId(preferences.getString("ProxyUsername",""));
        }

        // The thread head is taken only when the lookup gave a non-null id. Otherwise the empty
        // default Message stays selected.
        if(senderUniqueId!=null)
              selectedMessage =  messages.get(0);


        // Builds [{"msg_id": head id, "msg_status": "Read"}] and sends it through the application.
        // The same id is then marked in the database.
        JsonArray jsonArrayStatusUpdate = new JsonArray();
        JsonObject jsonObjectStatusUpdate = new JsonObject();
        jsonObjectStatusUpdate.addProperty("msg_id",selectedMessage.getMESSAGE_ID());
        jsonObjectStatusUpdate.addProperty("msg_status","Read");
        jsonArrayStatusUpdate.add(jsonObjectStatusUpdate);
        application.sendStatusUpdate(jsonArrayStatusUpdate.toString());
        DatabaseManager.getInstance().getHelper().UpdateStatus(selectedMessage.getMESSAGE_ID());
        // When the head was taken from the list, this is the same object as selectedMessage, so
        // the in-memory head shows "READ".
        messages.get(0).setSTATUS_MESSAGE("READ");

        senderNameView = (TextView) findViewById(R.id.nameofsender);
        senderNameView.setText(selectedMessage.getSENDER_NAME());
        backButton = (ImageView) findViewById(R.id.back);
        topLayout = (LinearLayout) findViewById(R.id.top_layout);

        // The top bar and the back icon both lead to goBack.
        topLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        sendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is hidden before sending, so the list is not covered when it
                // scrolls to the new message.
                CommonFunctions.hideSoftKeyboard(MessageActivity.this);
                sendMessage();
            }
        });

        messageInput.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Only editor action id 4 triggers a send. Returning false leaves the system's
                // default handling of the action in place.
                if (actionId == 4) {
                    sendMessage();
                }
                return false;
            }
        });
    }
}
