/*
 * Runs a camera barcode scanner screen and hands each decoded value to a static result listener.
 * onCreate lays out the screen, sets the decoder's region of interest from the viewfinder's
 * bounds, turns every symbology off and then enables one set by the mode from the intent or the
 * radio buttons. onStart and onResume post camera start and decoding to the main thread. A decode
 * sends RESULT_OK, stops decoding and shows a tap overlay that restarts it. Corner callbacks draw
 * short-lived locator overlays, and onDestroy reports RESULT_CANCELED with the last mode.
 */
package ru.alleno.agentp2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.constraint.ConstraintLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.quasavex.camera.Focus;
import com.quasavex.decoder.CortexDecoderLibrary;
import com.quasavex.decoder.CortexDecoderLibraryCallback;
import com.quasavex.licensing.LicenseCallback;
import com.quasavex.licensing.LicenseStatusCode;
import com.quasavex.symbology.Symbologies;
import com.quasavex.symbology.SymbologyType;
import com.quasavex.util.Codewords;
import com.quasavex.util.Size;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ru.alleno.utils.ActivityResultListener;
import ru.alleno.utils.ScanningMode;

/**
 * Receives decoder events through CortexDecoderLibraryCallback and taps through
 * View.OnClickListener, so both kinds of event end up in this one activity.
 */
public class BarcodeScannerActivity extends Activity implements View.OnClickListener, CortexDecoderLibraryCallback {

    /**
     * Obtained with sharedObject in onCreate and released with closeSharedObject in onDestroy;
     * every camera, decoding, symbology and region call goes through it.
     */
    private CortexDecoderLibrary mCortexDecoderLibrary;

    private Application mApplication;
    private BarcodeScannerCommandReveiver commandResiver;

    private View mCameraPreview; // Camera preview object
    private Handler mMainHandler;
    private DisplayMetrics displayMetrics;
    private RelativeLayout mCameraFrame; // This view display video from camera
    /**
     * When true, a queued start task opens the preview but skips startDecoding; set on pause and
     * after each decode, cleared on resume and on a tap of vTap.
     */
    private boolean mStopDecoding = false;

//    Кнопки
    private Button btnBarcode;
    private Button btnDatamatrix;
    private ImageButton btnFlash;
    private ImageButton btnClose;
    private RadioGroup toggleScanningMode;

    private static ActivityResultListener resultListener;
    @SuppressLint("StaticFieldLeak")
    private static Context parentContext;

    private RelativeLayout vTap;

    /**
     * Defaults to Barcode, is replaced by the SCANNING_MODE extra in getGetExtras, and is copied
     * into every result intent as its enum name.
     */
    private ScanningMode currentScanningMode = ScanningMode.Barcode;
    private boolean isFlashActive = false;
    private ImageView viewFinderArea;

    /**
     * The request code passed to the listener for both RESULT_OK from a decode and RESULT_CANCELED
     * from onDestroy.
     */
    private static final int TAKE_BARCODE_CODE_NEW = 60002;

    //    ID и ключ для лицензии Scanbit
    private static final String EDK_CUSTOMER_ID = "YOUR_EDK_CUSTOMER_ID";
    private static final String EDK_ACTIVATE_LICENSE_KEY = "YOUR_EDK_LICENSE_KEY";


    /**
     * Call this before starting the activity; without it (e.g. after a process restart) the
     * results go nowhere. Both fields are static, so the last caller's values apply to every
     * instance.
     */
    public static void setParams(ActivityResultListener incomeResultListener, Context context)
    {
        resultListener = incomeResultListener;
        parentContext = context;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflated by hand instead of by resource id so the layout listener can be attached before
        // setContentView.
        ConstraintLayout mainLayout = (ConstraintLayout) getLayoutInflater().inflate(R.layout.activity_barcode_scanner, null);

        //устанавливаем зону распознавания по границам видоискателя
        mainLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed on the first call, so the region of interest is set once from the first
                // layout. The body runs only after onCreate returns and layout happens, so
                // viewFinderArea and mCortexDecoderLibrary, assigned further down, are already
                // set.
                mainLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // getGlobalVisibleRect fills the rect with the viewfinder's visible bounds in
                // window coordinates; left, top, width and height of that rect become the decoding
                // region.
                Rect rectf = new Rect();
                viewFinderArea.getGlobalVisibleRect(rectf);
                mCortexDecoderLibrary.setRegionOfInterest(rectf.left, rectf.top, rectf.width(), rectf.height(), true);
            }
        });

        setContentView(mainLayout);

//      Связываем кнопки от JAVA к xml
        btnBarcode       = findViewById(R.id.btnBarcode);
        btnDatamatrix    = findViewById(R.id.btnDatamatrix);
        btnFlash         = findViewById(R.id.btnFlash);
        btnClose         = findViewById(R.id.btnClose);
        vTap             = findViewById(R.id.vTap);
        toggleScanningMode = findViewById(R.id.toggleScanningMode);

//      Вешаем на кнопки обработинки нажатий
        vTap.setOnClickListener(this);
        btnBarcode.setOnClickListener(this);
        btnDatamatrix.setOnClickListener(this);
        btnFlash.setOnClickListener(this);
        btnClose.setOnClickListener(this);

//      прямоугольник в который сканируем
        viewFinderArea = findViewById(R.id.viewFinderAreaAim);

//      Получаем контекст текущего приложения
        mApplication = getApplication();

//      Инициализируем декодер с использованием Camera2 API
        mCortexDecoderLibrary = CortexDecoderLibrary.sharedObject(mApplication, "camera2");
        // The callback must be set before decoding starts, or receivedDecodedData and the corner
        // callbacks would not reach this activity.
        mCortexDecoderLibrary.setCallback(this);
        mCortexDecoderLibrary.enableVibrateOnScan(true);
        mCortexDecoderLibrary.enableBeepPlayer(true);
        // Region decoding is switched on here, but the actual rectangle arrives later from the
        // global layout listener.
        mCortexDecoderLibrary.enableROIDecoding(true);
        mCortexDecoderLibrary.ensureRegionOfInterest(true);
        mCortexDecoderLibrary.setAutoFocusResetByCount(true);

//      Создание камеры
        mCameraPreview = mCortexDecoderLibrary.getCameraPreview();
        mCameraFrame = (RelativeLayout)findViewById(R.id.rlPreviewContainer);
        mCameraPreview.setOnClickListener(this);
        mCameraFrame.addView(mCameraPreview, 0);

        // Bound to the main looper so camera start and locator overlays, posted from decoder
        // callbacks, run on the UI thread.
        mMainHandler = new Handler(Looper.getMainLooper());
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

//      Авторизация в СК
        mCortexDecoderLibrary.setLicenseCallback(new LicenseCallback() {

            @Override
            public void onDeviceIDResult(int resultCode, String deviceID) {}

            @Override
            public void onActivationResult(LicenseStatusCode licenseStatusCode) {
                switch (licenseStatusCode) {
                    default:
                        return;
                }
            }
        });

        mCortexDecoderLibrary.setEDKCustomerID(EDK_CUSTOMER_ID);
        // The customer id is set first because activation follows it; the result arrives through
        // the license callback above.
        mCortexDecoderLibrary.activateLicense(EDK_ACTIVATE_LICENSE_KEY);


//        Обработчик внешних команд на закрытие сканера
        commandResiver = new BarcodeScannerCommandReveiver(this);

//        Регистрируем приёмник команды закрытия сканера
        registerReceiver(
                commandResiver,
                new IntentFilter("ru.alleno.BarcodeScannerActivity.action.CLOSE")
        );

//        Отключаем все символики; нужные включаются в switchScanningMode
        setSymbologies();

        // Runs after setSymbologies has disabled everything and before switchScanningMode, so a
        // mode from the intent replaces the Barcode default before any symbology is enabled.
        getGetExtras();

        switchScanningMode(currentScanningMode);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Scanning starts only if the license is activated and not expired at this moment;
        // otherwise nothing starts until the next onStart, onResume or tap of vTap.
        if (mCortexDecoderLibrary.isLicenseActivated() && !mCortexDecoderLibrary.isLicenseExpired()) {
            startScanning();
        }
    }

    /**
     * Set true in onResume; while true, corner callbacks draw overlays and onPause and each decode
     * clear them.
     */
    private boolean mTargetLocator = false;
    /**
     * Locator overlays currently attached to mCameraFrame; added and emptied only inside UI thread
     * runnables.
     */
    private ArrayList<BarcodeFinderView> bfArr = new ArrayList<>();
    /**
     * Setting the flag before stopDecoding makes a start task still waiting on the handler open
     * only the preview, not decoding.
     */
    private void stopScanningWithoutClosingCamera() {
        mStopDecoding = true;
        stopCamera();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing the flag lets decoding resume after onPause or a decode set it.
        mStopDecoding = false;
        mTargetLocator = true;

        // Single-frame decoding goes with receivedDecodedData; the multi-frame callbacks in this
        // class have empty bodies. Codeword output feeds receivedDecodedCodewordsData.
        mCortexDecoderLibrary.enableMultiFrameDecoding(false);
        mCortexDecoderLibrary.enableCodewordsOutput(true);
        startScanningAndDecoding();
    }

    /**
     * Same license guard as onStart; onResume calls it after onStart in the lifecycle, and each
     * call posts its own start task.
     */
    private void startScanningAndDecoding() {
        if (mCortexDecoderLibrary.isLicenseActivated() && !mCortexDecoderLibrary.isLicenseExpired()) {
            startScanning();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Decoding stops and overlays go before closeCamera, which stops decoding again and then
        // stops the preview and closes the camera.
        stopScanningWithoutClosingCamera();
        if(mTargetLocator){
            removeLocatorOverlays();
        }
        closeCamera();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The shared decoder is released first; a later activity instance obtains it again through
        // sharedObject in its own onCreate.
        mCortexDecoderLibrary.closeSharedObject();

        Intent data = new Intent();
        data.putExtra("SCANNING_MODE", currentScanningMode.name());

        // onDestroy runs on the main thread, so runOnUiThread calls the listener right away,
        // before the receiver is unregistered. The listener gets RESULT_CANCELED on every destroy,
        // including after a successful decode, and the extra carries the mode in use at close.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (resultListener != null) {
                    resultListener.onActivityResult(TAKE_BARCODE_CODE_NEW, Activity.RESULT_CANCELED, data);
                }
            }
        });
        // Pairs with registerReceiver in onCreate; after this, CLOSE broadcasts no longer reach
        // this activity.
        unregisterReceiver(commandResiver);

        super.onDestroy();
    }

    /**
     * Only decoding stops here; the preview keeps running, so a later startScanning can resume
     * decoding without reopening the camera.
     */
    public void stopCamera() {
        mCortexDecoderLibrary.stopDecoding();
    }

    /**
     * Steps go from innermost to outermost: decoding, then preview, then the camera itself.
     */
    public void closeCamera() {
        mCortexDecoderLibrary.stopDecoding();
        mCortexDecoderLibrary.stopCameraPreview();
        mCortexDecoderLibrary.closeCamera();
    }

    /**
     * The click listener on mCameraFrame is cleared before the start task is queued; this method
     * does not check the license.
     */
    void startScanning() {
        mCameraFrame.setOnClickListener(null);
        postStartCameraAndDecodeTask();
    }

    /**
     * The work is posted, not run inline, so calls from decoder callbacks or lifecycle methods
     * always reach the camera on the main looper.
     */
    private void postStartCameraAndDecodeTask() {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mCortexDecoderLibrary.startCameraPreview();
                // The flag is read when the task runs, not when it was posted, so a pause or
                // decode in between keeps decoding off.
                if(!mStopDecoding) {
                    mCortexDecoderLibrary.startDecoding();
                }
            }
        });
    }

    /**
     * Режим сканирования определяет каким образом мы будем сканировать, через штих код либо через дата матрикс
     * @param mode принимает режим сканирования: Datamatrix, Barcode
     */
    private void switchScanningMode(ScanningMode mode){
        // Only seven symbologies change here: EAN13, EAN8, Code128 and Interleaved2of5 for
        // Barcode, QR, DataMatrix and PDF417 for Datamatrix, each switched on while the other
        // group is switched off. All others stay as setSymbologies left them, so that must run
        // first. Each saveProperties call stores its setting at once.
        if (mode == ScanningMode.Barcode) {
//                Включаем EAN13
            Symbologies.EAN13Properties pEAN13 = new Symbologies.EAN13Properties();
            pEAN13.enabled = true;
            pEAN13.saveProperties();

//                Включаем EAN8
            Symbologies.EAN8Properties pEAN8 = new Symbologies.EAN8Properties();
            pEAN8.enabled = true;
            pEAN8.saveProperties();

//                Включаем Code128
            Symbologies.Code128Properties pCode128 = new Symbologies.Code128Properties();
            pCode128.enabled = true;
            pCode128.saveProperties();

//                Включаем Interleaved2of5
            Symbologies.Interleaved2of5Properties pInterleaved2of5 = new Symbologies.Interleaved2of5Properties();
            pInterleaved2of5.enabled = true;
            pInterleaved2of5.saveProperties();

//                Отключаем QR код
            Symbologies.QRProperties pQR = new Symbologies.QRProperties();
            pQR.enabled = false;
            pQR.saveProperties();

//                Отключаем DataMatrix код
            Symbologies.DataMatrixProperties pDatamatrix = new Symbologies.DataMatrixProperties();
            pDatamatrix.enabled = false;
            pDatamatrix.saveProperties();

//                Отключаем PDF417
            Symbologies.PDF417Properties pPDF417 = new Symbologies.PDF417Properties();
            pPDF417.enabled = false;
            pPDF417.saveProperties();

            // Checking the radio button keeps the toggle in step when the mode came from the
            // intent and not from a tap.
            toggleScanningMode.check(btnBarcode.getId());
        } else if (mode == ScanningMode.Datamatrix) {
//                Отключаем поддержку штрихкодов
            Symbologies.EAN13Properties pEAN13 = new Symbologies.EAN13Properties();
            pEAN13.enabled = false;
            pEAN13.saveProperties();

            Symbologies.EAN8Properties pEAN8 = new Symbologies.EAN8Properties();
            pEAN8.enabled = false;
            pEAN8.saveProperties();

            Symbologies.Code128Properties pCode128 = new Symbologies.Code128Properties();
            pCode128.enabled = false;
            pCode128.saveProperties();

            Symbologies.Interleaved2of5Properties pInterleaved2of5 = new Symbologies.Interleaved2of5Properties();
            pInterleaved2of5.enabled = false;
            pInterleaved2of5.saveProperties();

//              Включаем отображение QR кода
            Symbologies.QRProperties pQR = new Symbologies.QRProperties();
            pQR.enabled = true;
            pQR.saveProperties();

//              Включаем отображение DataMatrix кода
            Symbologies.DataMatrixProperties pDatamatrix = new Symbologies.DataMatrixProperties();
            pDatamatrix.enabled = true;
            pDatamatrix.saveProperties();

//              Включаем отображение отображение PDF417
            Symbologies.PDF417Properties pPDF417 = new Symbologies.PDF417Properties();
            pPDF417.enabled = true;
            pPDF417.saveProperties();

            toggleScanningMode.check(btnDatamatrix.getId());
        }

        // Assigned for every mode; a value other than Barcode or Datamatrix changes no symbology
        // and no button but is still recorded and reported.
        currentScanningMode = mode;
    }

//  обработчик кликов по кнопкам
    @Override
    public void onClick(View v) {
        // Views are told apart by id; one listener serves the two mode buttons, the flash and
        // close buttons, vTap and the camera preview.
        switch (v.getId()){
            case R.id.btnBarcode:
                switchScanningMode(ScanningMode.Barcode);
                break;
            case R.id.btnDatamatrix:
                switchScanningMode(ScanningMode.Datamatrix);
                break;
            // -1 is View.NO_ID, the id of any view never given one; a tap on the camera preview
            // lands here when the preview has no id and asks for autofocus.
            case -1:
                mCortexDecoderLibrary.setFocus(Focus.Focus_Auto);
                break;
            // vTap becomes visible after each decode; tapping it hides it, clears the stop flag
            // and starts the camera and decoding again.
            case R.id.vTap:
                vTap.setVisibility(View.GONE);
                mStopDecoding = false;
                startScanning();
                break;
            case R.id.btnFlash:
                // The flag is flipped before setTorch and changeFlashIcon, which both read the new
                // value.
                isFlashActive = !isFlashActive;
                mCortexDecoderLibrary.setTorch(isFlashActive);
                changeFlashIcon();
                break;
            case R.id.btnClose:
                finish();
                break;
        }
    }

    /**
     * The drawable follows isFlashActive as it stands after the toggle in onClick: flashbuttonoff
     * when true, flashbuttonon when false.
     */
    private void changeFlashIcon() {
        if (isFlashActive) {
            btnFlash.setImageDrawable(getResources().getDrawable(R.drawable.flashbuttonoff));
        } else {
            btnFlash.setImageDrawable(getResources().getDrawable(R.drawable.flashbuttonon));
        }
    }

    /**
     * метод получает режим сканирования из параметров интента
     */
    private void getGetExtras(){
        // With no extras the mode stays Barcode. If extras exist but lack SCANNING_MODE, getString
        // gives null and valueOf throws NullPointerException; a name that is not a ScanningMode
        // constant throws IllegalArgumentException.
        final Bundle args = getIntent().getExtras();
        if(args != null) {
            currentScanningMode = ScanningMode.valueOf(args.getString("SCANNING_MODE"));
        }
    }

    @Override
    public void receivedDecodedData(String decodedData, SymbologyType symType) {
        // The context given to setParams must be an AgentP2, or this cast throws
        // ClassCastException; the activity stores itself on that object for each decode.
        if (parentContext != null) {
            ((AgentP2)parentContext).scannerContext = this;
        }

//        Принимаем данные штрихкода, достаем формат штрихкода
        final String symString = CortexDecoderLibrary.stringFromSymbologyType(symType);

        // Overlays are cleared when the decode arrives so no locator outlines stay on the preview
        // after a result.
        if (mTargetLocator) {
            removeLocatorOverlays();
        }

//        Формирование результатов
        final Intent intentData = new Intent();
        intentData.putExtra("SCAN_RESULT", decodedData);
        intentData.putExtra("SCAN_RESULT_FORMAT", symString);
        intentData.putExtra("SCANNING_MODE", currentScanningMode.name());

        // The intent is filled before this runnable so it carries the decoded text, the format
        // name and the mode, e.g. SCANNING_MODE "Barcode". The listener and vTap run on the UI
        // thread whichever thread delivered the decode.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (resultListener != null) {
                    resultListener.onActivityResult(TAKE_BARCODE_CODE_NEW, Activity.RESULT_OK, intentData);
                }
                vTap.setVisibility(View.VISIBLE);
            }
        });

        // Decoding stops after each result, so one tap of vTap yields at most one decode while the
        // preview stays on.
        stopScanningWithoutClosingCamera();
    }

    @Override
    public void receivedMultipleDecodedData(String[] decodedDataArray,
                                            SymbologyType[] symTypeArray) {
    }

    @Override
    public void receiveBarcodeCorners(int[] corners) {
        // Both tasks go to the same main-thread handler, so drawing runs before the removal 300 ms
        // later; each outline shows for about that long unless a decode or pause clears it sooner.
        if(mTargetLocator) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    createTargetLocator(corners);
                }
            });
            mMainHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    removeLocatorOverlays();
                }
            }, 300);
        }
    }

    @Override
    public void receiveMultipleBarcodeCorners(List<int[]> cornersList) {
    }

    @Override
    public void receivedDecodedCodewordsData(Codewords codewords) {
        if(codewords != null) {
            // Значения запрашиваются, но не используются
            codewords.getNumberOfCodewords();
            codewords.getNumberOfShortCodewordsBlocks();
            codewords.getNumberOfLongCodewordsBlocks();
            codewords.getNumberOfDataCodewords();
            codewords.getNumberOfErrorCodewords();
            codewords.getCodewordsBeforeErrorCorrection();
            codewords.getCodewordsAfterErrorCorrection();
        }
    }

    @Override
    public void barcodeDecodeFailed(boolean decodingFailed) {
    }

    @Override
    public void multiFrameDecodeCount(int decodeCount) {
    }

    private void createTargetLocator(int[] corners) {

        // The preview's measured size sets overlay size and orientation; pHeight is also compared
        // with the visible height to find the vertical offset.
        int pWidth = mCameraPreview.getWidth();
        int pHeight = mCameraPreview.getHeight();

//        определяем размер экрана
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();

        // getSize fills the point; if it throws, the older getWidth and getHeight values fill it
        // instead. Only the height is used.
        try{
            display.getSize(size);
        } catch (Exception e) {
            size.x = display.getWidth();
            size.y = display.getHeight();
        }
        int screenH = size.y;

        // Index 1 is the child right after the preview, which onCreate inserted at index 0;
        // overlays are appended at the end, so they do not shift it.
        int visiblePreviewHeight = mCameraFrame.getChildAt(1).getMeasuredHeight();

        int diffY = screenH - visiblePreviewHeight;

        // This equals visiblePreviewHeight, because diffY is screenH - visiblePreviewHeight. For
        // example, screenH 1920 and visiblePreviewHeight 1600 give diffY 320 and previewHeight 1600.
        int previewHeight = screenH - diffY;

        Size sz = mCortexDecoderLibrary.getSizeForROI();

        int screenDiff = 0;

        if (pHeight > previewHeight) {
            // Half of the extra preview height is offset from the overlay. For example, pHeight
            // 1800 and previewHeight 1600 give screenDiff 100, which suits a preview cropped equally
            // top and bottom.
            screenDiff = (int)((pHeight - previewHeight) * 0.5);
        }

        // A square preview, with equal width and height, takes the portrait branch.
        if (pWidth <= pHeight) {
            //we are iportrait. scale based on width
            float prh = ((float)pWidth/(float)sz.height);
            float prw = ((float)pHeight/(float)sz.width);
            final BarcodeFinderView bf = new BarcodeFinderView(this, corners, pWidth, pHeight, screenDiff, prh, prw);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The overlay is created here but attached inside a UI runnable, and bfArr is
                    // touched only there, so removeLocatorOverlays and this list change on one
                    // thread.
                    bf.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
                    bfArr.add(bf);
                    mCameraFrame.addView(bf);
                }
            });
        } else {

            //we are landscape. scale based on height
            float prw = ((float)pWidth/(float)sz.width);
            float prh = ((float)pHeight/(float)sz.height);
            final BarcodeFinderView bf = new BarcodeFinderView(this, corners, pWidth, pHeight, screenDiff, prh, prw);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    bf.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
                    bfArr.add(bf);
                    mCameraFrame.addView(bf);
                }
            });
        }
    }

    /**
     * Runs on the UI thread because overlays are added and the list filled there; called from the
     * main thread it runs at once.
     */
    private void removeLocatorOverlays() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Removing through the iterator empties bfArr as it goes without a
                // ConcurrentModificationException, and each view is detached from mCameraFrame.
                Iterator<BarcodeFinderView> iterator = bfArr.listIterator();
                BarcodeFinderView view;
                while(iterator.hasNext()) {
                    view = iterator.next();
                    iterator.remove();
                    mCameraFrame.removeView(view);
                }
            }
        });
    }

    /**
     * Switches off each symbology listed and saves it at once, so that after switchScanningMode
     * only that mode's group is enabled among the types this class configures.
     */
    private void setSymbologies() {
        Symbologies.DataMatrixProperties pDataMatrix = new Symbologies.DataMatrixProperties();
        pDataMatrix.enabled = false;
        pDataMatrix.saveProperties();

        Symbologies.AustraliaPostProperties pAustraliaPost = new Symbologies.AustraliaPostProperties();
        pAustraliaPost.enabled = false;
        pAustraliaPost.saveProperties();

        Symbologies.AztecProperties pAztec = new Symbologies.AztecProperties();
        pAztec.enabled = false;
        pAztec.saveProperties();

        Symbologies.BC412Properties pBC412 = new Symbologies.BC412Properties();
        pBC412.enabled = false;
        pBC412.saveProperties();

        Symbologies.CanadaPostProperties pCanadaPost = new Symbologies.CanadaPostProperties();
        pCanadaPost.enabled = false;
        pCanadaPost.saveProperties();

        Symbologies.CodabarProperties pCodabar = new Symbologies.CodabarProperties();
        pCodabar.enabled = false;
        pCodabar.saveProperties();

        Symbologies.CodablockFProperties pCodablockF = new Symbologies.CodablockFProperties();
        pCodablockF.enabled = false;
        pCodablockF.saveProperties();

        Symbologies.Code11Properties pCode11 = new Symbologies.Code11Properties();
        pCode11.enabled = false;
        pCode11.saveProperties();

        Symbologies.Code32Properties pCode32 = new Symbologies.Code32Properties();
        pCode32.enabled = false;
        pCode32.saveProperties();

        Symbologies.Code39Properties pCode39 = new Symbologies.Code39Properties();
        pCode39.enabled = false;
        pCode39.saveProperties();

        Symbologies.Code49Properties pCode49 = new Symbologies.Code49Properties();
        pCode49.enabled = false;
        pCode49.saveProperties();

        Symbologies.Code93Properties pCode93 = new Symbologies.Code93Properties();
        pCode93.enabled = false;
        pCode93.saveProperties();

        Symbologies.Code128Properties pCode128 = new Symbologies.Code128Properties();
        pCode128.enabled = false;
        pCode128.saveProperties();

        Symbologies.CompositeCodeProperties pCompositeCode = new Symbologies.CompositeCodeProperties();
        pCompositeCode.enabled = false;
        pCompositeCode.saveProperties();

        Symbologies.USPSPostnetProperties pUSPSPostnet = new Symbologies.USPSPostnetProperties();
        pUSPSPostnet.enabled = false;
        pUSPSPostnet.saveProperties();

        Symbologies.USPSPlanetProperties pUSPSPlanet = new Symbologies.USPSPlanetProperties();
        pUSPSPlanet.enabled = false;
        pUSPSPlanet.saveProperties();

        Symbologies.USPSIntelligentMailProperties pUSPSIntelligentMail = new Symbologies.USPSIntelligentMailProperties();
        pUSPSIntelligentMail.enabled = false;
        pUSPSIntelligentMail.saveProperties();

        Symbologies.UPUProperties pUPU = new Symbologies.UPUProperties();
        pUPU.enabled = false;
        pUPU.saveProperties();

        Symbologies.UPCEProperties pUPCE = new Symbologies.UPCEProperties();
        pUPCE.enabled = false;
        pUPCE.saveProperties();

        Symbologies.UPCAProperties pUPCA = new Symbologies.UPCAProperties();
        pUPCA.enabled = false;
        pUPCA.saveProperties();

        Symbologies.TriopticProperties pTrioptic = new Symbologies.TriopticProperties();
        pTrioptic.enabled = false;
        pTrioptic.saveProperties();

        Symbologies.TelepenProperties pTelepen = new Symbologies.TelepenProperties();
        pTelepen.enabled = false;
        pTelepen.saveProperties();

        Symbologies.Straight2of5Properties pStraight2of5 = new Symbologies.Straight2of5Properties();
        pStraight2of5.enabled = false;
        pStraight2of5.saveProperties();

        Symbologies.RoyalMailProperties pRoyalMail = new Symbologies.RoyalMailProperties();
        pRoyalMail.enabled = false;
        pRoyalMail.saveProperties();

        Symbologies.PlesseyProperties pPlessey = new Symbologies.PlesseyProperties();
        pPlessey.enabled = false;
        pPlessey.saveProperties();

        Symbologies.PharmacodeProperties pPharmacode = new Symbologies.PharmacodeProperties();
        pPharmacode.enabled = false;
        pPharmacode.saveProperties();

        Symbologies.PDF417Properties pPDF417 = new Symbologies.PDF417Properties();
        pPDF417.enabled = false;
        pPDF417.saveProperties();

        Symbologies.NEC2of5Properties pNEC2of5 = new Symbologies.NEC2of5Properties();
        pNEC2of5.enabled = false;
        pNEC2of5.saveProperties();

        Symbologies.MicroQRProperties pMicroQR = new Symbologies.MicroQRProperties();
        pMicroQR.enabled = false;
        pMicroQR.saveProperties();

        Symbologies.MicroPDF417Properties pMicroPDF417 = new Symbologies.MicroPDF417Properties();
        pMicroPDF417.enabled = false;
        pMicroPDF417.saveProperties();

        Symbologies.MaxiCodeProperties pMaxiCode = new Symbologies.MaxiCodeProperties();
        pMaxiCode.enabled = false;
        pMaxiCode.saveProperties();

        Symbologies.Matrix2of5Properties pMatrix2of5 = new Symbologies.Matrix2of5Properties();
        pMatrix2of5.enabled = false;
        pMatrix2of5.saveProperties();

        Symbologies.KoreaPostProperties pKoreaPost = new Symbologies.KoreaPostProperties();
        pKoreaPost.enabled = false;
        pKoreaPost.saveProperties();

        Symbologies.JapanPostProperties pJapanPost = new Symbologies.JapanPostProperties();
        pJapanPost.enabled = false;
        pJapanPost.saveProperties();

        Symbologies.IATA2of5Properties pIATA2of5 = new Symbologies.IATA2of5Properties();
        pIATA2of5.enabled = false;
        pIATA2of5.saveProperties();

        Symbologies.HongKong2of5Properties pHongKong2of5 = new Symbologies.HongKong2of5Properties();
        pHongKong2of5.enabled = false;
        pHongKong2of5.saveProperties();

        Symbologies.HanXinCodeProperties pHanXinCode = new Symbologies.HanXinCodeProperties();
        pHanXinCode.enabled = false;
        pHanXinCode.saveProperties();

        Symbologies.GS1DataBar14Properties pGS1DataBar14 = new Symbologies.GS1DataBar14Properties();
        pGS1DataBar14.enabled = false;
        pGS1DataBar14.saveProperties();

        Symbologies.EAN13Properties pEAN13 = new Symbologies.EAN13Properties();
        pEAN13.enabled = false;
        pEAN13.saveProperties();

        Symbologies.EAN8Properties pEAN8 = new Symbologies.EAN8Properties();
        pEAN8.enabled = false;
        pEAN8.saveProperties();

        Symbologies.DutchPostProperties pDutchPost = new Symbologies.DutchPostProperties();
        pDutchPost.enabled = false;
        pDutchPost.saveProperties();

        Symbologies.QRProperties pQR = new Symbologies.QRProperties();
        pQR.enabled = false;
        pQR.saveProperties();

        Symbologies.Interleaved2of5Properties pInterleaved2of5 = new Symbologies.Interleaved2of5Properties();
        pInterleaved2of5.enabled = false;
        pInterleaved2of5.saveProperties();
    }

    /**
     * Command reciever for BR from activity
     */
    public class BarcodeScannerCommandReveiver extends BroadcastReceiver {
        /**
         * The activity to finish when a CLOSE broadcast arrives, passed in by onCreate.
         */
        private BarcodeScannerActivity _activity;


        public BarcodeScannerCommandReveiver(BarcodeScannerActivity activity) {

            _activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("agentp2", "BarcodeScannerCommandReveiver onReceive: " );
            // The intent filter already limits delivery to this action; the check finishes the
            // activity only for an exact match, and a null action would throw NullPointerException
            // here.
            if (intent.getAction().equals("ru.alleno.BarcodeScannerActivity.action.CLOSE")) {
                Log.e("agentp2", "BarcodeScannerCommandReveiver onReceive: CLOSE" );
                _activity.finish();
            }
        }
    }


}
