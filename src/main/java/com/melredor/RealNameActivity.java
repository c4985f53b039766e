/*
 * Dialog-style activity that checks the two fields locally, then starts RealNameVerifyThread,
 * which reports back through handler. Because handler is bound to the main looper, toasts, the
 * loading dialog and the server answer are handled on the UI thread, whichever thread sent them.
 */
package com.melredor;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.solnomex.utils.LoadingDialog;
import com.solnomex.utils.ResourceHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Real-name form: name and ID card go to /v2/User/RealName through RealNameVerifyThread, whose
 * messages arrive as 10 toast, 11 loading, 12 hide loading and 19 server answer.
 */
public class RealNameActivity extends Activity {
    private EditText edt_IDname;
    private EditText edt_IDcard;
    private Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceHelper.getIdentifier(this, "R.layout.ml_real_name"));
        // Touching outside does not close the form; only the close button or a 200 result ends it.
        setFinishOnTouchOutside(false);

        edt_IDname = (EditText) findViewById(ResourceHelper.getIdentifier(this, "R.id.edt_IDname"));
        edt_IDcard = (EditText) findViewById(ResourceHelper.getIdentifier(this, "R.id.edt_IDcard"));
        Button submit = (Button) findViewById(ResourceHelper.getIdentifier(this, "R.id.btn_sure"));
        Button close = (Button) findViewById(ResourceHelper.getIdentifier(this, "R.id.ml_btn_close"));
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * An empty name or ID card is refused with its tip; otherwise the verify thread starts.
     */
    final void submit() {
        String fullName = edt_IDname.getText().toString().trim();
        String idCard = edt_IDcard.getText().toString().trim();
        // Both fields are trimmed first, so input of only spaces counts as empty. The name is
        // checked before the ID card, so one tip shows at a time.
        if (fullName.length() == 0) {
            sendMessage(10, getString(ResourceHelper.getIdentifier(this, "R.string.ml_RealNameActivity_2")));
            return;
        }
        if (idCard.length() == 0) {
            sendMessage(10, getString(ResourceHelper.getIdentifier(this, "R.string.ml_RealNameActivity_3")));
            return;
        }
        new RealNameVerifyThread(this, fullName, idCard).start();
    }

    /**
     * Wraps the code and the text in a Message for handler; it can be called from any thread,
     * since handler delivers on the main looper.
     */
    final void sendMessage(int what, String msg) {
        Message m = new Message();
        m.what = what;
        m.obj = msg;
        handler.sendMessage(m);
    }

    /**
     * Result 200 closes the screen; any other result shows the server's msg.
     */
    final void realNameFinish(String jsonResult) {
        // A non-empty msg is toasted before the result is read, so a successful answer can show
        // its text and close at once. Input that is not JSON, or that has no int result, is only
        // logged and leaves the form open.
        try {
            JSONObject json = new JSONObject(jsonResult);
            String msg = json.optString("msg");
            if (msg.length() > 0) {
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            }
            if (json.getInt("result") == 200) {
                finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Message text travels in obj and is read with toString(), so each message needs a non-null
     * obj.
     */
    final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10:
                    Toast.makeText(RealNameActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;
                // Any earlier loading dialog is dismissed before a new one is made, so the field
                // tracks just one. No new dialog is created once the activity is finishing.
                case 11:
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    if (!isFinishing()) {
                        loadingDialog = LoadingDialog.createLoadingDialog(RealNameActivity.this, msg.obj.toString(), null, null);
                        loadingDialog.show();
                    }
                    break;
                case 12:
                    // The isShowing check turns a hide with no visible dialog into a no-op.
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    break;
                case 19:
                    realNameFinish(msg.obj.toString());
                    break;
            }
        }
    };
}
