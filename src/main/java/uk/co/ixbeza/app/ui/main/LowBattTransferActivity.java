/*
 * Runs a dialog-style screen with two ways to continue the current game on another device: it
 * texts a link to a typed phone number through the REST service, and it shows a QR code built from
 * the current player and game. The screen's views are bound once in onCreate, and all behaviour is
 * wired there through listeners. A scroll-down hint is shown or hidden from measured heights and
 * the scroll position. The boolean intent extra "BATT_LESS_THAN_TEN" hides the "later" button and
 * its controls row, which removes the only dismiss path set up here.
 */
package uk.co.ixbeza.app.ui.main;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.data.network.RESTClient;
import uk.co.ixbeza.app.data.network.RESTService;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.utils.CommonUtils;
import uk.co.ixbeza.app.utils.StringTranslator;

public class LowBattTransferActivity extends AppCompatActivity {
    private static final String TAG = LowBattTransferActivity.class.getSimpleName();

    /**
     * The outer panel; its width is set per device type, and it is hidden while the enlarged QR
     * code is on screen.
     */
    RelativeLayout backgroundContainer;
    EditText smsForSending;
    Button clickToSendSms;
    Button laterButton;
    ImageView rejoinQRCode;
    RelativeLayout qrEnlargedBackground;
    ImageView enlargedQRCode;
    ImageView exitEnlarged;
    ImageView scrollDownHintImg;
    boolean showScrollHint;
    ScrollView lowBattScrollview;
    LinearLayout lowBattScrollableContent;
    LinearLayout controlsLl;
    /**
     * Both heights are measured once after the first layout pass; the scroll listener reads them
     * afterwards.
     */
    int scrollviewHeight;
    int scrollContentHeight;

    boolean isLessThanTen;

    /**
     * Must stay in step with which of the two panels is visible, because toggleEnlargedQRcode
     * picks its branch from this flag alone.
     */
    boolean isEnlarged = false;
    private GameManager mGameManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Touches outside the window do not close the screen.
        setFinishOnTouchOutside(false);
        setContentView(R.layout.activity_low_batt_transfer);
        backgroundContainer = findViewById(R.id.transfer_background);
        smsForSending = findViewById(R.id.numberForSms);
        clickToSendSms = findViewById(R.id.sendSmsButton);
        laterButton = findViewById(R.id.btnCancel);
        rejoinQRCode = findViewById(R.id.rejoin_qr_code);
        qrEnlargedBackground = findViewById(R.id.qrEnlargedBackground);
        enlargedQRCode = findViewById(R.id.rejoin_qr_code_enlarged);
        exitEnlarged = findViewById(R.id.exit_enlarged_QR_code);
        scrollDownHintImg = findViewById(R.id.lowbatt_scroll_down_hint);
        lowBattScrollview = findViewById(R.id.lowBattScrollview);
        lowBattScrollableContent = findViewById(R.id.lowBattScrollContent);
        controlsLl = findViewById(R.id.controls);

        scrollDownHintImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scrolls all the way to the end of the content, which in turn hides the hint
                // through the scroll listener.
                lowBattScrollview.smoothScrollTo(0, lowBattScrollableContent.getBottom());
            }
        });

        // Measured heights are zero until layout has run, so they are read from a global layout
        // callback instead of directly in onCreate.
        ViewTreeObserver vto = lowBattScrollview.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (lowBattScrollview != null) {
                    // The listener removes itself on its first call, so the heights are captured
                    // once and later layouts do not reset the hint.
                    lowBattScrollview.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    scrollviewHeight = lowBattScrollview.getMeasuredHeight();
                    // The later button's height is left out, so the hint is not shown when only
                    // that button falls below the fold. For example, content 1200px with a 100px
                    // button gives 1100, and in a 1000px view the hint appears.
                    scrollContentHeight = lowBattScrollableContent.getMeasuredHeight() - laterButton.getMeasuredHeight();
                    showScrollHint = scrollContentHeight > scrollviewHeight;
                    showHideScrollHint();
                }
            }
        });

        // View scroll listeners need API 23; on older devices the hint keeps the state set after
        // the first layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            lowBattScrollview.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // Shows the hint until the bottom of the viewport is within 100px of the
                    // content end. With an 800px view and 1200px content, scrollY 250 gives 1050 <
                    // 1100, so it is shown; at scrollY 300, 1100 is not below 1100, so it is
                    // hidden.
                    showScrollHint = scrollviewHeight + scrollY < scrollContentHeight - 100;
                    showHideScrollHint();
                }
            });
        }

        // Phones use the full screen width in pixels, and tablets use a fixed 540dp panel.
        if(CommonUtils.isPhone(this)){
            //its a phone
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) backgroundContainer.getLayoutParams();
            params.width = getResources().getDisplayMetrics().widthPixels;
            backgroundContainer.setLayoutParams(params);
        } else {
            //its a tablet
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) backgroundContainer.getLayoutParams();
            params.width = CommonUtils.dpToPx(this, 540);
            backgroundContainer.setLayoutParams(params);
        }

        //set activity overlay translucent
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        //get game manager instance
        mGameManager = GameManager.getInstance(this);

        // With no extras the flag stays false, so the later button is shown.
        if(getIntent().getExtras() != null){
            isLessThanTen = getIntent().getBooleanExtra("BATT_LESS_THAN_TEN", false);
        }

        if(isLessThanTen){
            // INVISIBLE keeps the space in the layout, and no click listener is attached in this
            // branch.
            laterButton.setVisibility(View.INVISIBLE);
            controlsLl.setVisibility(View.INVISIBLE);
        } else {
            laterButton.setVisibility(View.VISIBLE);
            controlsLl.setVisibility(View.VISIBLE);
            laterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }



        smsForSending.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Enables sending only for 7 to 15 characters inclusive. The raw text is counted,
                // so spaces and symbols that are stripped later still count: "+44 7700" is 8
                // characters and enables the button.
                if(!smsForSending.getText().toString().isEmpty()){
                    int length = smsForSending.getText().toString().length();
                    if(length >= 7 && length <= 15){
                        clickToSendSms.setEnabled(true);
                    } else{
                        clickToSendSms.setEnabled(false);
                    }
                } else {
                    clickToSendSms.setEnabled(false);
                }
            }
        });

        clickToSendSms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first pass keeps only digits and dots, and the second drops the dots. For
                // example, "+44 (0) 7.1" becomes "4407.1" and then "44071".
                String number = smsForSending.getText().toString().replaceAll("[^\\d.]", "");
                number = number.replaceAll("[-+.^:,]","").trim();
                String accessToken = mGameManager.getCurrentPlayer().getAccessToken();

                RESTService service = RESTClient.getClient().create(RESTService.class);
                Call<Void> call = service.sendDeepLink(number, accessToken);
                // The request runs asynchronously, and Retrofit on Android delivers these
                // callbacks on the main thread, so showing toasts from them is allowed.
                call.enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        // A non-2xx status lands here with the error toast; network or conversion
                        // errors go to onFailure instead.
                        if (response.isSuccessful()) {
                            Log.i(TAG, "Sms succeeded to send with response: " + response.message());
                            Toast.makeText(getApplicationContext(), StringTranslator.getInstance(getApplicationContext()).localizedStringForKey(R.string.message_send_success, "message_send_success", (Object[]) null) , Toast.LENGTH_SHORT).show();
                        } else {
                            Log.i(TAG, "Sms failed to send with response: " + response.message());
                            Toast.makeText(getApplicationContext(), StringTranslator.getInstance(getApplicationContext()).localizedStringForKey(R.string.message_send_error, "message_send_error", (Object[]) null) , Toast.LENGTH_SHORT).show();
                        }
                    }
                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        Log.i(TAG, "Sms failed to send with error: " + t.getMessage());
                        Toast.makeText(getApplicationContext(), StringTranslator.getInstance(getApplicationContext()).localizedStringForKey(R.string.message_send_error, "message_send_error", (Object[]) null) , Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });

        //QR code to rejoin game
        StringBuilder qrText = new StringBuilder();
        // The QR text is "pin@code" when a rejoin pin exists, otherwise just "code", followed by
        // "/tribeId" for collaborative games. For example, pin 1234, code ABC and tribe 5 give
        // "1234@ABC/5".
        if(!TextUtils.isEmpty(mGameManager.getCurrentPlayer().getRejoinPin())) {
            qrText.append(mGameManager.getCurrentPlayer().getRejoinPin());
            qrText.append("@");
        }
        qrText.append(mGameManager.getCurrentGame().getCode());
        if(mGameManager.getCurrentGame().isCollaborative()){
            qrText.append("/").append(mGameManager.getCurrentPlayer().getTribeId());
        }

        MultiFormatWriter writer = new MultiFormatWriter();
        BitMatrix matrix;
        try {
            // Encoded as a 200dp square, and the same bitmap feeds both the small and the enlarged
            // image.
            matrix = writer.encode(qrText.toString(), BarcodeFormat.QR_CODE, CommonUtils.dpToPx(LowBattTransferActivity.this,200), CommonUtils.dpToPx(LowBattTransferActivity.this, 200));
            BarcodeEncoder encoder = new BarcodeEncoder();
            Bitmap bitmap = encoder.createBitmap(matrix);
            rejoinQRCode.setImageBitmap(bitmap);
            enlargedQRCode.setImageBitmap(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }

        // One listener is shared by the small QR code and the exit icon, so tapping either one
        // flips the enlarged state.
        View.OnClickListener qrClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleEnlargedQRcode();
            }
        };

        rejoinQRCode.setOnClickListener(qrClick);
        exitEnlarged.setOnClickListener(qrClick);
    }

    /**
     * GONE removes the hint from layout entirely rather than leaving empty space.
     */
    public void showHideScrollHint() {
        if(showScrollHint)
            scrollDownHintImg.setVisibility(View.VISIBLE);
        else
            scrollDownHintImg.setVisibility(View.GONE);
    }

    /**
     * Swaps the panels in both directions; the main panel is made INVISIBLE rather than GONE, so
     * its layout is kept for when it returns.
     */
    public void toggleEnlargedQRcode() {
        if(!isEnlarged){
            isEnlarged = true;
            backgroundContainer.setVisibility(View.INVISIBLE);
            qrEnlargedBackground.setVisibility(View.VISIBLE);
        } else {
            isEnlarged = false;
            backgroundContainer.setVisibility(View.VISIBLE);
            qrEnlargedBackground.setVisibility(View.GONE);
        }
    }



}
