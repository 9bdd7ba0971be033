/*
 * Builds a dialog-based screen around an exact-layout content area, in one of two shapes chosen by
 * the theme: a full-screen frame with a floating action button panel and a slide-out navigation
 * view over the content, or a floating window with an optional text title above it. The
 * constructor wires it all up: it registers broadcast receivers for NFC reads and FAB show/hide
 * actions, and tints the action bar with branding colors. It also enrols the form with the barcode
 * scanner manager when the form implements the callback. initialize should follow construction,
 * since it loads the shared navigation-icon frames, paints the header icon and lets backgrounds be
 * applied. destroy, or detachment from the window, unregisters the receivers, releases the
 * scanners and recycles icon and background bitmaps.
 */
package ru.alleno.apwnd.controls;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ru.alleno.apwnd.R;
import ru.alleno.apwnd.barcodescanners.BarcodeScannerCallback;
import ru.alleno.apwnd.barcodescanners.BarcodeScannersManager;
import ru.alleno.apwnd.barcodescanners.CilicoScanner;
import ru.alleno.apwnd.barcodescanners.HoneywellScanner;
import ru.alleno.apwnd.barcodescanners.IntentBarcodeScanner;
import ru.alleno.apwnd.barcodescanners.MertechScanner;
import ru.alleno.apwnd.barcodescanners.NewlandScanner;
import ru.alleno.apwnd.barcodescanners.ScannerPlus;
import ru.alleno.apwnd.barcodescanners.UnitechScanner;
import ru.alleno.apwnd.barcodescanners.ZebraScanner;
import ru.alleno.apwnd.graphics.ColorUtils;
import ru.alleno.apwnd.graphics.ManagedBitmaps;
import ru.alleno.apwnd.graphics.TypefaceSpan;
import ru.alleno.apwnd.system.SystemInfo;
import ru.alleno.apwnd.system.Utils;
import ru.alleno.apwnd.utils.BrandingHelper;
import ru.alleno.apwnd.widget.ExactLayout;
import ru.alleno.apwnd.widget.FABpanel;
import ru.alleno.apwnd.widget.NavigationView;

/** Класс, представляющий форму в приложении. */
public class Form extends Dialog {

  /** Содержимое формы. */
  protected ExactLayout _layout = null;
  /** Контейнер с заголовком формы. */
  private CustomTitleLayout _customTitleLayout = null;
  /** Активити родительского приложения. */
  private Activity activity = null;
  /** Ориентация экрана при отображении формы. */
  private EnumOrientation _orientation = EnumOrientation.SENSOR;
  /** Тип заливки фона формы. */
  private FillType fillType = FillType.CUSTOM;
  /** Отображать стрелку "назад" в заголовке формы. */
  private boolean _showBackArrow = true;
  /** Отображать иконку в заголовке формы. */
  private boolean _showIcon = true;
  /** Переменная, которая определяет - проинициализирована форма или нет. */
  private boolean _isFormInitialized = false;
  /** Константа высоты ActioBar. */
  private int _sizeOfActionBar = 5;
  /** Константа для рассчёта размеров иконки в ActionBar. */
  private int _sizeOfIcon = 2;
  /** Основной ViewGroup формы. */
  private FrameLayout _core;
  /**
   * Set in the constructor from the theme's windowIsFloating attribute, true when the theme is not
   * floating. It selects between the frame with FAB and navigation panels and the custom-title
   * layout, and getTitle and setTitle branch on it.
   */
  protected boolean _fullScreenForm = true;
  /**
   * Native handle passed as the first argument of the native callbacks; it starts at 0.
   */
  protected long _wrapperPtr = 0;

  /**
   * Static, so the first initialize call loads the 28 navigation-menu animation frames once and
   * every later form shares them; paintIcon indexes them 0 to 27.
   */
  private static List<Drawable> _navMenuAnimationFrames = new ArrayList<Drawable>();

  /**
   * Scanner adapters created in the constructor; each adds its receive action to the hook
   * receiver's filter and is released on detachment.
   */
  private List<IntentBarcodeScanner> barcodeScaners = new ArrayList<>();

  /**
   * Created only for full-screen forms and null for floating ones, so the FAB helpers below check
   * it for null and do nothing otherwise.
   */
  private FABpanel _fabPanel = null;
  /**
   * Created only for full-screen forms. The nav-item methods below call it directly and so require
   * such a form, and paintIcon reads its enabled state whenever the home icon view exists.
   */
  private NavigationView _navigationView = null;

  /**
   * Both receivers are registered in the constructor and set to null once unregistered, so
   * onDetachedFromWindow can run several times without unregistering twice.
   */
  private BroadcastReceiver _broadcastReceiver;
  private BroadcastReceiver _NFCreceiver;


  /**
   * Ensures Dialog's own onDetachedFromWindow runs at most once, because destroy also calls
   * onDetachedFromWindow directly.
   */
  private boolean _detached = false;

  /**
   * Keys read by the map overloads of addFAB and modifyFAB; the English symbol key wins when
   * present, otherwise the Russian one is read.
   */
  public static final String VECTOR_ICON_COLOR_RUS = "цвет";
  public static final String VECTOR_ICON_SYMBOL_RUS = "символ";
  public static final String VECTOR_ICON_COLOR_ENG = "color";
  public static final String VECTOR_ICON_SYMBOL_ENG = "symbol";

  /**
   * Перечисление типов ориентации экрана.
   *
   * @see Form#setOrientation(int)
   * @see Form#getOrientation()
   * @see Form#RequestedOrientation()
   */
  public enum EnumOrientation {

    /** Портретная ориентация. */
    PORTRAIT(0),
    /** Ландшафтная ориентация. */
    LANDSCAPE(1),
    /** Ориентация по сенсору. */
    SENSOR(2);

    /**
     * Numeric code exchanged through setOrientation and getOrientation.
     */
    int _type;

    private EnumOrientation(int type) {
      _type = type;
    }

    /**
     * Функция для получения типа перечисления.
     *
     * @return тип элемента перечисления.
     */
    public int getType() {
      return _type;
    }

    /** 
     * Функция для определения по типу значения объекта этого перечисления. 
     * @param type числовое значения типа
     * @return значение перечисления.
     */
    public static EnumOrientation fromType(int type) {
      // Linear scan over the three constants; a code with no match, such as 5 or -1, falls back to
      // SENSOR.
      for (final EnumOrientation orientation : values()) {
        if (orientation.getType() == type) {
          return orientation;
        }
      }
      return SENSOR;
    }
  }

  /**
   * Background fill modes with codes 0 to 3; setBackgroundDrawable turns each into a concrete
   * drawable when no explicit drawable is given.
   */
  private enum FillType {

    /** Белая заливка. */
    CLEAR(0),
    /** Заливка паттерном. */
    PATTERN(1),
    /** Фон из настроек брендинга. */
    CUSTOM(2),

    /** Заливка картинкой. */
    IMAGE(3);

    private FillType(int item) {
      this.item = item;
    }

    public int getType() {
      return item;
    }

    /**
     * Any unknown code, for example 7, becomes IMAGE, which setBackgroundDrawable paints as a
     * fixed solid color.
     */
    public static FillType formType(int type) {
      for (final FillType fill : values()) {
        if (fill.getType() == type) {
          return fill;
        }
      }
      return IMAGE;
    }

    private int item;
  }

  /**
   * Native entry point for barcode results, taking the form's native handle and the scanned text.
   */
  public native void OnGetBarcode(long wrapperPtr, String code);


  /**
   * Native entry point fed by the NFC receiver with the tag id and tag text extras of the
   * broadcast.
   */
  public native void OnNFCread(long wrapperPtr, String tagID, String [] tagText);

  /**
   * Native entry point taking the form's native handle and a subject string.
   */
  public native void OnKeyHook(long wrapperPtr, String subject);

  /**
   * Application context derived from the constructor argument. Resources, branding and the
   * floating title layout use it, while full-screen views and receiver registration use the
   * dialog's getContext().
   */
  private Context _context;


  /**
   * Конструктор для создания формы на основе стандартного Dialog-шаблона с
   * заголовком.
   *
   * @param context контекст родительского приложения.
   * @see Form#Form(Context, boolean)
   */
  public Form(Context context) {
    // Delegates with showTitle true, which in turn selects the default form style.
    this(context, true);
  }

  /**
   * Конструктор для создания формы с возможностью отображения заголовка.
   * @param context контекст родительского приложения.
   * @param showTitle отображать ли заголовок.
   */
  public Form(Context context, boolean showTitle) {
    this(context, R.style.Form_DefaultStyle, showTitle);
  }

  /**
   * Конструктор для создания формы с специфичным стилем.
   * @param context контекст родительского приложения.
   * @param theme стиль.
   */
  public Form(Context context, int theme) {
    this(context, theme, true);
  }

  /**
   * Конструктор для создания формы с специфичным стилем.
   * @param context контекст родительского приложения.
   * @param theme стиль.
   * @param showTitle отображать ли заголовок.
   */
  public Form(Context context, int theme, boolean showTitle) {
    super(context, theme);

    /*
    Init list of scaners
    */

    barcodeScaners.add(new HoneywellScanner());
    barcodeScaners.add(new UnitechScanner());
    barcodeScaners.add(new ZebraScanner());
    barcodeScaners.add(new CilicoScanner());
    barcodeScaners.add(new NewlandScanner());
    barcodeScaners.add(new MertechScanner());
    barcodeScaners.add(new ScannerPlus());

    // Looks through at most one wrapper level for the hosting Activity. If neither the context nor
    // its base is an Activity, activity stays null, and RequestedOrientation and logSize, which
    // dereference it, then cannot be used.
    _context = context.getApplicationContext();
    if (context instanceof Activity) {
      this.activity = (Activity) context;
    } else if (context instanceof ContextWrapper) {
      if (((ContextWrapper)context).getBaseContext() instanceof Activity) {
        this.activity = (Activity) ((ContextWrapper)context).getBaseContext();
      }
      else {
        Log.e("AgentP2", "Context is not Activity");
      }
    }

    // Created before either layout branch because both the core frame and CustomTitleLayout add
    // _layout as a child.
    _layout = new FormLayout(getContext(), this);

    // Reads windowIsFloating from the given style. The default true means a style lacking the
    // attribute counts as floating, which gives the custom-title layout rather than the
    // full-screen one.
    _fullScreenForm = !_context.getTheme()
            .obtainStyledAttributes(theme, new int[] {android.R.attr.windowIsFloating})
            .getBoolean(0, true);

    if (_fullScreenForm) {
      // Full-screen forms keep the window's own title bar unless showTitle is false; floating
      // forms always drop it and draw their own title view instead.
      if (!showTitle) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
      }
      // Создаем ядро для отображения.
      FrameLayout core = new FrameLayout(getContext());
      // Ядро содержит только содержимое.
      core.addView(_layout);

      _core = core;
      setContentView(_core, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
              ViewGroup.LayoutParams.MATCH_PARENT));

      // Add FAB button
      _fabPanel = new FABpanel(getContext());

      // Keeps the header icon in step with the drawer: each progress change repaints the icon with
      // the matching animation frame, and the drawer can ask an expanded FAB panel to collapse.
      NavigationView.INavMenuListener navMenuListener = new NavigationView.INavMenuListener() {
        @Override
        public void progressChanged(int progress) {

          paintIcon(progress);
        }

        @Override
        public void collapseFAB() {

          if (_fabPanel.isExpanded()) {
            _fabPanel.collapse();
          }
        }
      };
      _navigationView = new NavigationView(getContext(), navMenuListener);
      // Children added later are drawn later, so the FAB panel and then the navigation view lie on
      // top of the form content within the core frame.
      _core.addView(_fabPanel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
              ViewGroup.LayoutParams.MATCH_PARENT));

      _core.addView(_navigationView);

    } else {

      requestWindowFeature(Window.FEATURE_NO_TITLE);
      // The title layout adds _layout beneath its optional title view.
      _customTitleLayout = new CustomTitleLayout(_context, showTitle);

      setContentView(_customTitleLayout);

    }

    // Looks up the platform action bar and its title by resource name. Either may be absent, for
    // example when the window has no title, so both are null-checked before tinting with the
    // branding primary color and its contrast color.
    @SuppressLint("ResourceType") View aBar =
            findViewById(getContext().getResources().getIdentifier("android:id/action_bar", null, null));

    if (aBar != null)
      aBar.setBackgroundColor(BrandingHelper.getPrimaryColor(getContext()));

    @SuppressLint("ResourceType") View aBarTitle =
            findViewById(getContext().getResources().getIdentifier("android:id/action_bar_title", null, null));

    if (aBarTitle != null)
      ((TextView)aBarTitle).setTextColor(ColorUtils.calcContrastColor(BrandingHelper.getPrimaryColor(getContext())));

    // Запрет на закрытие по клику на пустое место
    setCanceledOnTouchOutside(false);


    Window window = getWindow();
    WindowManager.LayoutParams params = window.getAttributes();
    // ORs in adjust-pan so the window pans to keep focused input visible above the soft keyboard,
    // while keeping any soft-input flags already set.
    params.softInputMode = params.softInputMode | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
    window.setAttributes(params);



    // Add NFC scan BroadcastReceiver
    _NFCreceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        // Forwards the tag id and tag text array from the broadcast extras to native code with the
        // current _wrapperPtr; a missing extra arrives as null.
        OnNFCread(_wrapperPtr, intent.getStringExtra(MT_NFCtagID), intent.getStringArrayExtra(MT_NFCtagTEXT));
      }
    };
    // Both receivers are registered on the dialog's context and are unregistered in
    // onDetachedFromWindow; until then that context keeps a reference to this form through them.
    IntentFilter NFCfilter = new IntentFilter();
    NFCfilter.addAction(MT_NFC_ACTION);
    getContext().registerReceiver(_NFCreceiver,NFCfilter);

    // Add HOOK BroadcastReceiver
    _broadcastReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {

        // Only MT_HIDE_FAB hides the panel; MT_SHOW_FAB and every other action, including the
        // scanners' receive actions added to the filter below, fall through to showing it. The
        // null checks matter because floating forms have no FAB panel.
        switch (intent.getAction()) {
          case MT_HIDE_FAB:
            if (_fabPanel != null) _fabPanel.hide();
            break;
          case MT_SHOW_FAB:
          default:
            if (_fabPanel != null) _fabPanel.show();
            break;
        }

      }
    };
    IntentFilter filter = new IntentFilter();
    filter.addAction(MT_HIDE_FAB);
    filter.addAction(MT_SHOW_FAB);
    // Each scanner contributes its own action, so scanner broadcasts also reach this receiver.
    for (IntentBarcodeScanner scaner: barcodeScaners) {
      filter.addAction(scaner.getReciveFilter());
    }
    getContext().registerReceiver(_broadcastReceiver,filter);

    // Subclasses implementing BarcodeScannerCallback are enrolled with the shared scanner manager
    // here and removed again on detachment.
    if (this instanceof BarcodeScannerCallback) {
      BarcodeScannersManager.instance.register((BarcodeScannerCallback) this);
    }
  }

  /**
   * Action and extra names of the NFC broadcast. They are non-final statics, so changing them
   * after a form is built does not alter that form's already registered filter.
   */
  public static String MT_NFC_ACTION = "MT_NFC_ACTION";
  public static String MT_NFCtagID = "MT_NFCtagID";
  public static String MT_NFCtagTEXT = "MT_NFCtagTEXT";

  /**
   * Actions that hide or show the FAB panel through the hook receiver.
   */
  public static final String MT_HIDE_FAB = "MT_HIDE_FAB";
  public static final String MT_SHOW_FAB = "MT_SHOW_FAB";

  /**
   * Функция внутренней реинциализации формы с учетом используемых контролов. Необходимый этап
   * существования формы, без которого она, скорее всего не будет работать корректно.
   */
  public void initialize() {
    // Set first so that later setBackgroundDrawable calls actually apply their drawable to the
    // layout.
    _isFormInitialized = true;
    // Loads frames only while the shared list is empty, so the first initialized form fills it and
    // later forms reuse the same 28 drawables.
    if (_navMenuAnimationFrames.size() == 0) {
      _navMenuAnimationFrames.add(_context.getResources().getDrawable(R.drawable.navmenuicon0));
      _navMenuAnimationFrames.add(_context.getResources().getDrawable(R.drawable.navmenuicon1));
      _navMenuAnimationFrames.add(_context.getResources().getDrawable(R.drawable.navmenuicon2));
      _navMenuAnimationFrames.add(_context.getResources().getDrawable(R.drawable.navmenuicon3));
      _navMenuAnimationFrames.add(_context.getResources().getDrawable(R.drawable.navmenuicon4));
      _navMenuAnimationFrames.add(_context.getResources().getDrawable(R.drawable.navmenuicon5));
      _navMenuAnimationFrames.add(_context.getResources().getDrawable(R.drawable.navmenuicon6));
      _navMenuAnimationFrames.add(_context.getResources().getDrawable(R.drawable.navmenuicon7));
      _navMenuAnimationFrames.add(_context.getResources().getDrawable(R.drawable.navmenuicon8));
      _navMenuAnimationFrames.add(_context.getResources().getDrawable(R.drawable.navmenuicon9));
      _navMenuAnimationFrames.add(_context.getResources().getDrawable(R.drawable.navmenuicon10));
      _navMenuAnimationFrames.add(_context.getResources().getDrawable(R.drawable.navmenuicon11));
      _navMenuAnimationFrames.add(_context.getResources().getDrawable(R.drawable.navmenuicon12));
      _navMenuAnimationFrames.add(_context.getResources().getDrawable(R.drawable.navmenuicon13));
      _navMenuAnimationFrames.add(_context.getResources().getDrawable(R.drawable.navmenuicon14));
      _navMenuAnimationFrames.add(_context.getResources().getDrawable(R.drawable.navmenuicon15));
      _navMenuAnimationFrames.add(_context.getResources().getDrawable(R.drawable.navmenuicon16));
      _navMenuAnimationFrames.add(_context.getResources().getDrawable(R.drawable.navmenuicon17));
      _navMenuAnimationFrames.add(_context.getResources().getDrawable(R.drawable.navmenuicon18));
      _navMenuAnimationFrames.add(_context.getResources().getDrawable(R.drawable.navmenuicon19));
      _navMenuAnimationFrames.add(_context.getResources().getDrawable(R.drawable.navmenuicon20));
      _navMenuAnimationFrames.add(_context.getResources().getDrawable(R.drawable.navmenuicon21));
      _navMenuAnimationFrames.add(_context.getResources().getDrawable(R.drawable.navmenuicon22));
      _navMenuAnimationFrames.add(_context.getResources().getDrawable(R.drawable.navmenuicon23));
      _navMenuAnimationFrames.add(_context.getResources().getDrawable(R.drawable.navmenuicon24));
      _navMenuAnimationFrames.add(_context.getResources().getDrawable(R.drawable.navmenuicon25));
      _navMenuAnimationFrames.add(_context.getResources().getDrawable(R.drawable.navmenuicon26));
      _navMenuAnimationFrames.add(_context.getResources().getDrawable(R.drawable.navmenuicon27));
    }
    // Paints with progress 0, which selects the first animation frame when the drawer is enabled.
    paintIcon();
  }

  /**
   * Обработчик отсоединения формы от окна. Снимает регистрацию приёмников и сканеров.
   */
  public void onDetachedFromWindow() {
    // Remove NFC scan BroadcastReceiver
    if (_NFCreceiver != null) {
      // Unregistered and nulled so a second call, for example from destroy after real detachment,
      // skips it.
      getContext().unregisterReceiver(_NFCreceiver);
      _NFCreceiver = null;
    }
    // Remove HOOK BroadcastReceiver
    if (_broadcastReceiver != null) {
      getContext().unregisterReceiver(_broadcastReceiver);
      _broadcastReceiver = null;
      // Scanners are released only together with the hook receiver, so they too are released once.
      for (IntentBarcodeScanner scaner: barcodeScaners) {
        scaner.releaseScanner(getContext());
      }
    }
    // Unlike the receivers, this unregistration runs on every call.
    if (this instanceof BarcodeScannerCallback) {
      BarcodeScannersManager.instance.unregister((BarcodeScannerCallback) this);
    }

    if (!_detached) {
      _detached = true;
      super.onDetachedFromWindow();
    }

  }

  /**
   * Recycles the bitmaps behind the header icon: a single bitmap drawable, or each bitmap layer of
   * the combined arrow-and-icon drawable built by paintIcon. Bitmaps already recycled are skipped,
   * so a repeated call does not recycle twice. _formIconView must be non-null.
   */
  private void destroyIconViewImages() {

    if (_formIconView.getDrawable() instanceof BitmapDrawable) {
      if (!((BitmapDrawable)_formIconView.getDrawable()).getBitmap().isRecycled()) {
        ((BitmapDrawable) _formIconView.getDrawable()).getBitmap().recycle();
      }
    }

    if (_formIconView.getDrawable() instanceof LayerDrawable) {
      for (int i = 0; i < ((LayerDrawable) _formIconView.getDrawable()).getNumberOfLayers(); i++) {
        if (((LayerDrawable) _formIconView.getDrawable()).getDrawable(i) instanceof BitmapDrawable) {
          if (!((BitmapDrawable)((LayerDrawable) _formIconView.getDrawable()).getDrawable(i)).getBitmap().isRecycled()) {
            ((BitmapDrawable) ((LayerDrawable) _formIconView.getDrawable()).getDrawable(i)).getBitmap().recycle();
          }
        }

      }
    }

  }

  /** Функция уничтожения формы */
  public void destroy() {
    // Detaches first so receivers, scanners and the callback registration are released before the
    // views are torn down.
    onDetachedFromWindow();

    if (_core != null) {
      _core.removeAllViews();
      _core = null;
    }

    // Clearing parentForm below stops FormLayout from forwarding configuration changes to this
    // form once it is destroyed.
    if (_layout != null) {
      // The layout's background bitmap is recycled unless the fill is PATTERN, whose drawable is
      // the ap_pattern resource.
      if (fillType != FillType.PATTERN && _layout.getBackground() instanceof BitmapDrawable) {
        if (!((BitmapDrawable)_layout.getBackground()).getBitmap().isRecycled())
          ((BitmapDrawable) _layout.getBackground()).getBitmap().recycle();
      }
      ((FormLayout)_layout).parentForm = null;
      _layout = null;
    }

    if (_fabPanel != null) {
      _fabPanel.destroy();
      _fabPanel = null;
    }

    // Header icon cleanup sits inside the navigation-view branch, so it runs only for full-screen
    // forms; listeners are cleared on the icon and its parent before their bitmaps are recycled.
    if (_navigationView != null) {
      if (_formIconView != null) {
        _formIconView.setOnClickListener(null);
        ((View)_formIconView.getParent()).setOnClickListener(null);
        // Bitmaps are recycled only above API level 18.
        if (Build.VERSION.SDK_INT > 18) {
          destroyIconViewImages();
        }
        _formIconView = null;
      }

      _navigationView.removeItems();
      _navigationView.removeAllViews();
      _navigationView = null;
    }

    // The click listener is dropped only after it has been detached from the views, then a garbage
    // collection is requested.
    menuOnClick = null;
    System.gc();
  }

  /**
   * Platform home icon view found by paintIcon; it is looked up again on every repaint and cleared
   * in destroy.
   */
  private ImageView _formIconView;

  private void paintIcon() {
    paintIcon(0);
  }

  /**
   * Rebuilds the action bar's home icon from the current flags. It takes the drawer animation
   * frame when navigation is enabled, otherwise the back arrow if shown, plus the branding icon if
   * shown, and scales each to three quarters of the action bar size. It doubles that size on
   * displays of density 480 or more, then shows the two side by side or singly, or clears the
   * icon. Taps on the icon and its parent go to menuOnClick; without a home view nothing happens.
   */
  private void paintIcon(int progress) {

    // Target size in pixels, rounded up; for example 56.0 gives dim 56.
    int dim=(int) Math.ceil(_context.getResources().getDimension(R.dimen.actionBar_size));
    @SuppressLint("ResourceType") View androidHome = findViewById(_context.getResources().getIdentifier("android:id/home", null, null));
    _formIconView = (ImageView)androidHome;
    if (_formIconView != null) {
      _formIconView.setOnClickListener(menuOnClick);
      View homeView = (View)_formIconView.getParent();
      if (homeView != null) {
        homeView.setOnClickListener(menuOnClick);
      }
      
      Drawable arrowBack = null;
      Drawable brandingIcon = null;

      // For NavigationView
      if (_navigationView.isEnabled()) {

        int currentProgress;
        currentProgress = progress;
        // Maps progress 0 to 100 onto frames 0 to 27 with integer division: 50 gives 50*27/100 =
        // 13, 100 gives 27, and 120 gives 32, which the clamp below turns into frame 27.
        currentProgress = currentProgress * 27 / 100;

        arrowBack = _navMenuAnimationFrames.get(currentProgress > 27 ? 27 : currentProgress);
      } else {
        if (_showBackArrow) {
          arrowBack = _context.getResources().getDrawable(R.drawable.arrow_back);
        }
      }
      if (_showIcon) {
        brandingIcon = BrandingHelper.getFormIcon(_context);
      }

      // Icons are shrunk by a quarter of dim: for dim 56, decrease is 14 and the target height 42.
      int decrease = dim / 4;

      double arrowK;
      double iconK;
      double arrowNewX;
      double arrowNewY;
      double iconNewX;
      double iconNewY;

      if (arrowBack != null) {
        arrowNewY = dim - decrease;
        // Width is scaled by the same factor as height to keep the aspect ratio: a 24 by 24 arrow
        // gets k = 42/24 = 1.75 and width 42.
        arrowK = arrowNewY / (double) arrowBack.getIntrinsicHeight();

        arrowNewX = (double)arrowBack.getIntrinsicWidth() * arrowK;

        // На экранах высокой плотности иконка создаётся в двойном размере
        if (SystemInfo.getDisplayDensity(getContext()) >= 480) {
          // On such screens the 42 by 42 example becomes 84 by 84.
          arrowBack = ManagedBitmaps.resizeDrawable(arrowBack, (int) Math.ceil(2.0 * arrowNewX),
                  (int) Math.ceil(2.0 * arrowNewY));
        } else {
          arrowBack = ManagedBitmaps.resizeDrawable(arrowBack, (int) Math.ceil(arrowNewX),
                  (int) Math.ceil(arrowNewY));
        }

      }
      if (brandingIcon != null) {
        iconNewY = dim - decrease;
        iconK = iconNewY / (double) brandingIcon.getIntrinsicHeight();

        iconNewX = (double)brandingIcon.getIntrinsicWidth() * iconK;

        if (SystemInfo.getDisplayDensity(getContext()) >= 480) {
          brandingIcon = ManagedBitmaps.resizeDrawable(brandingIcon, (int) Math.ceil(2.0 * iconNewX),
                  (int) Math.ceil(2.0 * iconNewY));
        } else {
          brandingIcon = ManagedBitmaps.resizeDrawable(brandingIcon, (int) Math.ceil(iconNewX),
                  (int) Math.ceil(iconNewY));
        }
      }

      // With both flags off, an enabled drawer still shows its animation frame, because arrowBack
      // then holds that frame; otherwise the icon is cleared.
      if (!_showBackArrow && !_showIcon) {
        if(_navigationView.isEnabled())
          _formIconView.setImageDrawable(arrowBack);
        else
          _formIconView.setImageDrawable(null);
      }
      if (_showBackArrow && _showIcon) {

        int arrowBackWidth = 0;
        int brandingIconWidth = 0;

        if (arrowBack != null) {
          arrowBackWidth = arrowBack.getIntrinsicWidth();
        }
        if (brandingIcon != null) {
          brandingIconWidth = brandingIcon.getIntrinsicWidth();
        }

        // Gap of 5 dp converted to pixels and truncated to an int.
        int dimInDP = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5,
                _context.getResources().getDisplayMetrics());

        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[] {arrowBack, brandingIcon});

        // Insets place the two layers side by side within one drawable. The arrow is inset on the
        // right by the icon width plus the gap, and the icon on the left by the arrow width plus
        // the gap. With a 42-pixel arrow, a 42-pixel icon and a 10-pixel gap, both insets are 52.
        layerDrawable.setLayerInset(0, 0, 0, brandingIconWidth + dimInDP, 0);
        layerDrawable.setLayerInset(1, arrowBackWidth + dimInDP, 0, 0, 0);

        _formIconView.setImageDrawable(layerDrawable);
      } else if (_showBackArrow && !_showIcon) {
        _formIconView.setImageDrawable(arrowBack);
      } else {
        if (!_showBackArrow && _showIcon) {
          _formIconView.setImageDrawable(brandingIcon);
        }
      }

    }
  }

  /**
   * Установить отображение кнопки назад в заголовке формы. Если true - то будет отображаться системная иконка
   * "назад", false - отрисовка иконки пользователем.
   */
  public void setShowBackArrow(final boolean showArrow) {
    // Each flag setter repaints at once; the change shows only if paintIcon finds the home view.
    _showBackArrow = showArrow;
    paintIcon();
  }

  /**
   * Установить отображение иконки в заголовке формы.
   */
  public void setShowIcon(final boolean showIcon) {
    _showIcon = showIcon;
    paintIcon();
  }

  /**
   * Установить отображение кнопки раскрытия панели FAB.
   */
  public void setShowExpandFab(final boolean showExpandFab) {

    // Floating forms have no FAB panel, so the call does nothing there.
    if (_fabPanel != null)
      _fabPanel.setShowExpandFab(showExpandFab);
  }

  /**
   * Удалить все кнопки FAB.
   */
  public void deleteAllFabs() {
    if (_fabPanel != null)
      _fabPanel.deleteAllFabs();
  }

  /**
   * Задание ориентации формы.
   *
   * @param type тип ориентации в виде целочисленного значения.
   * @see Form#getOrientation()
   * @see Form#EnumOrientation
   * @see Form#RequestedOrientation()
   */
  public void setOrientation(int type) {
    // Always stores the orientation but applies it to the activity only while the form is showing;
    // an unknown code becomes SENSOR.
    _orientation = EnumOrientation.fromType(type);
    if (isShowing()) {
      RequestedOrientation();
    }
  }

  /**
   * Функция получения текущего типа ориентации.
   *
   * @return целочисленное значение ориентации.
   * @see Form#setOrientation(int)
   * @see Form#EnumOrientation
   * @see Form#RequestedOrientation()
   */
  public int getOrientation() {
    return _orientation.getType();
  }

  /**
   * Установить заливку формы.
   *
   * @param fillType тип заливки фона формы.
   * @see Form#getFillType()
   * @see Form#setFillTypeInt(int)
   * @see Form#getFillTypeInt()
   */
  public void setFillType(FillType fillType) {
    // Only a real change resets the background, by passing null so setBackgroundDrawable picks the
    // drawable for the new fill type.
    if (fillType != this.fillType) {
      this.fillType = fillType;
      setBackgroundDrawable(null);
    }
  }

  /**
   * Возвращает текущий тип заливки формы.
   *
   * @return тип заливки фона формы.
   * @see Form#setFillType(ru.alleno.apwnd.controls.Form.FillType)
   * @see Form#setFillTypeInt(int)
   * @see Form#getFillTypeInt()
   */
  public FillType getFillType() {
    return fillType;
  }

  /**
   * Задание заливки фона формы.
   *
   * @param typeInt целочисленное заначение тип заливки фона формы..
   * @see Form#setFillType(ru.alleno.apwnd.controls.Form.FillType)
   * @see Form#getFillType()
   * @see Form#getFillTypeInt()
   */
  public void setFillTypeInt(int typeInt) {
    setFillType(FillType.formType(typeInt));
  }

  /**
   * Возвращает целочисленное значение текущего типа заливки фона формы.
   *
   * @return целочисленное заначение тип заливки фона формы.
   * @see Form#setFillType(ru.alleno.apwnd.controls.Form.FillType)
   * @see Form#getFillType()
   * @see Form#setFillTypeInt(int)
   */
  public int getFillTypeInt() {
    return fillType.getType();
  }

  /**
   * Функция применения заданной ориентации экрана.
   *
   * @see Form#setOrientation(int)
   * @see Form#getOrientation()
   * @see Form#EnumOrientation
   */
  @TargetApi(Build.VERSION_CODES.GINGERBREAD)
  protected void RequestedOrientation() {
    // SENSOR leaves the request unspecified on every API level. Above API 8, portrait and
    // landscape become their sensor variants, which accept both upright and flipped rotations. On
    // API 8 and below the current display rotation decides: a 180-degree rotation requests the
    // reverse variant and any other rotation the normal one.
    int reqOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

    if (Build.VERSION.SDK_INT > 8) {
      if (_orientation == EnumOrientation.PORTRAIT) {
        reqOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
      } else {
        if (_orientation == EnumOrientation.LANDSCAPE) {
          reqOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
        }
      }
    } else {
      Display disp = activity.getWindowManager().getDefaultDisplay();
      if (_orientation == EnumOrientation.PORTRAIT) {
        if (disp.getRotation() == Surface.ROTATION_180) {
          reqOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
        } else {
          reqOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
      } else {
        if (_orientation == EnumOrientation.LANDSCAPE) {
          if (disp.getRotation() == Surface.ROTATION_180) {
            reqOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
          } else {
            reqOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
          }
        }
      }
    }

    // Only a value that differs from the activity's current request is written.
    if (activity.getRequestedOrientation() != reqOrientation) {

      activity.setRequestedOrientation(reqOrientation);

    }
  }

  /** Спрятать клавиатуру */
  public void hideKeyboard() {
    InputMethodManager imm =
        (InputMethodManager) getContext()
            .getSystemService(Activity.INPUT_METHOD_SERVICE);
    // Skips hiding when the input method manager reports inactive; the window token comes from the
    // content layout, so this needs a form that has not been destroyed.
    if (imm.isActive()) {
      imm.hideSoftInputFromWindow(_layout.getWindowToken(), 0);
    }
  }

  /**
   * Функция добавления вьюшки в корневой интерфейс формы.
   *
   * @param view объект добавляемой вьюшки.
   * @see Form#removeView(android.view.View)
   */
  public void addView(View view) {
    // Table boxes get a hook that shows or hides this form's FAB panel; the null checks make it do
    // nothing on floating forms or after destroy.
    if (view instanceof ru.alleno.apwnd.controls.proxy.TableBox) ((ru.alleno.apwnd.controls.proxy.TableBox)view).setITableBoxFABhider(
            new ru.alleno.apwnd.controls.proxy.TableBox.ITableBoxFABhider() {
        @Override
        public void showFAB(boolean showFAB) {
          if (showFAB) {
            if (_fabPanel != null) _fabPanel.show();
          } else {
            if (_fabPanel != null) _fabPanel.hide();
          }
        }
    });
    // Inserting at index 0 puts each new view first in child order, so it is drawn beneath views
    // added earlier.
    _layout.addView(view, 0);
  }

  /** Удаляет вьюшку из корневого интерфейса формы. */
  public void removeView(View view) {
    _layout.removeView(view);
  }

  /**
   * Функция проверки активности (отображаемости) формы.
   *
   * @return состояние формы в виде логического значения: true - отображается false - скрыта
   */
  public boolean isActive() {
    return Utils.isActiveDialog(this);
  }

  /**
   * Устанавливает заливку формы. При <b>null</b> заливка выбирается по текущему типу заливки.
   *
   * @param drawable drawable заливки формы.
   */
  public void setBackgroundDrawable(Drawable drawable) {
    // Does nothing once destroy has cleared the layout. A null drawable is replaced by the one for
    // the current fill type: white for CLEAR, the ap_pattern tile repeated on both axes for
    // PATTERN, the branding background for CUSTOM, and a fixed solid color for IMAGE.
    if (_layout != null) {
      if (drawable == null) {
        if (fillType == FillType.CLEAR) {
          drawable = new ColorDrawable(Color.WHITE);
        } else {
          if (fillType == FillType.PATTERN) {
            BitmapDrawable back = (BitmapDrawable) _context.getResources()
                .getDrawable(R.drawable.ap_pattern);
            if (back != null) {
              back.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            }
            drawable = back;
          } else {
            if (fillType == FillType.CUSTOM) {
              drawable = BrandingHelper.getFormBackground(_context);
            } else {
              drawable = new ColorDrawable(0xFFE8EFFC);
            }
          }
        }
      }
      // Before initialize the drawable is worked out but not applied, and initialize does not
      // reapply it.
      if (_isFormInitialized)
        _layout.setBackgroundDrawable(drawable);
    }
  }

  /**
   * Функция возврата заголовка формы.
   *
   * @return строка заголовка
   */
  public String getTitle() {
    // Full-screen forms read the window title; floating forms read their own title view, which
    // yields an empty string when created without a title.
    return _fullScreenForm ? getWindow().getAttributes().getTitle().toString()
        : _customTitleLayout.getTitle().toString();
  }

  /**
   * Функция установки заголовка окна формы.
   *
   * @param title заголовок формы.
   */
  public void setTitle(String title) {
    // Wraps the whole text in a span with the title typeface, which is loaded from assets on every
    // call. The result goes either to Dialog.setTitle or to the custom title view, which ignores
    // it when there is no title view.
    SpannableString s = new SpannableString(title);
    s.setSpan(new TypefaceSpan(getTitleTypeface()), 0, s.length(), 
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    if (_fullScreenForm) {
      setTitle(s);
    } else {
      _customTitleLayout.setTitle(s);
    }
  }

  /**
   * Элемент меню.
   */
  public static class MenuItemDescriptor implements MenuItem.OnMenuItemClickListener {

    /**
     * Callback для элемента меню.
     */
    public static interface OnMenuItemClickListener {

      /**
       * Callback, вызываемый на выбор элемента меню.
       *
       * @param descriptor дескриптор элемента.
       * @param item элемент меню.
       * @return результат. В случае возврата <b>false</b> по нему будет вызван соответствующий
       *         обработчик системного диалога.
       */
      boolean onMenuItemClick(MenuItemDescriptor descriptor, MenuItem item);
    }

    /**
     * Starts with an empty title, no icon, not shown as an action and no listener.
     */
    public MenuItemDescriptor() {
    }

    /**
     * Функция, возвращающая заголовок элемента меню.
     *
     * @return заголовок элемента меню.
     */
    public String getTitle() {
      return _title;
    }

    /**
     * Функция установки заголовока элемента меню.
     *
     * @param title заголовок элемента меню.
     */
    public void setTitle(String title) {
      // Null becomes an empty string, so menu initialization always receives a title.
      _title = title == null ? "" : title;
    }

    /**
     * Возвращает иконку элемента меню.
     *
     * @return битмап иконки.
     */
    public Bitmap getIcon() {
      return _icon;
    }

    /**
     * Устанавливает иконку элемента меню.
     *
     * @param icon битмап иконки.
     */
    public void setIcon(Bitmap icon) {
      _icon = icon;
    }

    /**
     * Устанавливает признак отображения элемента в action bar.
     *
     * @param asAction флаг отображения в action bar.
     */
    public void setShowAsAction(boolean asAction) {
      _showAsAction = asAction;
    }

    /**
     * Устанавливает обработчик нажатия на элемент меню.
     *
     * @param listener обработчик нажатия, при <b>null</b> обработчик будет очищен.
     */
    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
      _clickListener = listener;
    }

    /**
     * Функция-обработчика клика в диалоге-меню.
     *
     * @param item пункт меню.
     * @return результат оработки.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
      // Without a listener the click is reported as unhandled by returning false.
      return _clickListener != null ? _clickListener.onMenuItemClick(this, item) : false;
    }

    /**
     * Функция инициализации пункта в системном меню.
     *
     * @param item инициализируемый пункт меню.
     */
    protected void initialize(MenuItem item) {
      // From API 28 the title is wrapped in a white foreground span; earlier levels get the plain
      // string.
      if (Build.VERSION.SDK_INT >= 28) {
        SpannableString spanString = new SpannableString(_title);
        spanString.setSpan(new ForegroundColorSpan(Color.WHITE), 0, spanString.length(), 0);
        item.setTitle(spanString);
      } else {
        item.setTitle(_title);
      }
      if (_icon != null) {
        item.setIcon(new BitmapDrawable(_icon));
      }
      // Routes clicks back to this descriptor, which forwards them to its own listener.
      item.setOnMenuItemClickListener(this);
    }

    /** Заголовок элемента меню. */
    private String _title = "";
    /** Иконка элемента меню. */
    private Bitmap _icon = null;
    /** Признак отображения элемента в action bar. */
    private boolean _showAsAction = false;
    /** Обработчик нажатия на элемент меню. */
    private OnMenuItemClickListener _clickListener = null;
  }

  /**
   * Дескриптор меню.
   */
  public static class MenuDescriptor implements MenuItemDescriptor.OnMenuItemClickListener {

    /**
     * Protected, so callers outside the package obtain a descriptor through initializeMenu or a
     * subclass.
     */
    protected MenuDescriptor() {
    }

    /**
     * Возвращает дескриптор левой иконки (на тачскринных устройствах).
     *
     * @return дескриптор левой иконки.
     */
    public MenuItemDescriptor getLeftItem() {
      // Returns null here; subclasses override it to supply the left and right icons.
      return null;
    }

    /**
     * Возвращает дескриптор правой иконки (на тачскринных устройствах).
     *
     * @return дескриптор правой иконки.
     */
    public MenuItemDescriptor getRightItem() {
      return null;
    }

    /**
     * Функция инициализации системного меню.
     *
     * @param menu управляющий системным меню объект.
     */
    public void initialize(Menu menu) {
      // Rebuilds the menu from scratch on each call, in insertion order. Below API 11 the
      // show-as-action setting is not applied.
      menu.clear();
      for (MenuItemDescriptor item : _items) {
        MenuItem menuItem = menu.add(item.getTitle());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
          // A lone item is always offered as an action when there is room, whatever its own flag;
          // with two or more items only flagged ones are.
          menuItem.setShowAsAction(item._showAsAction || _items.size() == 1 ? MenuItem.SHOW_AS_ACTION_IF_ROOM
              : MenuItem.SHOW_AS_ACTION_NEVER);
        }
        item.initialize(menuItem);
      }
    }

    /**
     * Добавляет элемент в дескриптор меню.
     *
     * @param item элемент меню.
     */
    public void add(MenuItemDescriptor item) {
      // Replaces any click listener set on the item earlier, so its clicks reach this descriptor's
      // onMenuItemClick. The list accepts the same item more than once.
      item.setOnMenuItemClickListener(this);
      _items.add(item);
    }

    /**
     * Удаляет элемент из дескриптора меню.
     *
     * @param item элемент меню.
     */
    public void remove(MenuItemDescriptor item) {
      // Removes only the first occurrence, yet clears the listener even if the item was added
      // several times.
      item.setOnMenuItemClickListener(null);
      _items.remove(item);
    }

    /**
     * Очищает дескриптор меню.
     */
    public void clear() {
      for (MenuItemDescriptor item : _items) {
        item.setOnMenuItemClickListener(null);
      }
      _items.clear();
    }

    /** inherited */
    @Override
    public boolean onMenuItemClick(MenuItemDescriptor menuItemDescriptor, MenuItem item) {
      // Reports every click as unhandled; subclasses override it to react.
      return false;
    }

    /** Набор элементов меню. */
    private ArrayList<MenuItemDescriptor> _items = new ArrayList<MenuItemDescriptor>();
  }

  /**
   * Функция инициализации меню формы.
   *
   * @return дескриптор инициализируемого системного меню.
   * @see Form.MenuDescriptor
   * @see Form.MenuItemDescriptor
   */
  protected MenuDescriptor initializeMenu() {
    // Default menu with no items; subclasses override it to provide their own.
    return new MenuDescriptor();
  }

  /** 
   * Функция открытия формы. 
   * Изменяет заголовок с приветствием агента на другой (если это необходимо).
   */
  @Override
  public void show() {
    // After showing, a title containing the fixed marker substring in any letter case is replaced
    // by the app_start string. The title is read through getTitle, which for floating forms reads
    // the custom title view.
    super.show();
    if (getWindow() != null && getWindow().getAttributes().getTitle() != null
        && getTitle().toLowerCase().contains("agentp")) {
      setTitle(getContext().getString(R.string.app_start));
    }

  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  /**
   * Обработчик изменения конфигурации; выводит размеры экрана в лог.
   */
  protected void onConfigurationChanged(Configuration newConfig) {
    // Only logs screen metrics; FormLayout forwards its own configuration changes here.
    logSize("controls Form", newConfig);
  }

  private Typeface getTitleTypeface() {

    // Creates a new Typeface from the bundled font asset on each call.
    return Typeface.createFromAsset(getContext().getAssets(), "fonts/gardensc.otf");

  }



  /**
   * Vertical layout for floating forms, with an optional single-line title view above the form
   * content. As an inner class it adds the outer _layout, so it must be built after _layout
   * exists.
   */
  public class CustomTitleLayout extends LinearLayout {

    public CustomTitleLayout(Context context, boolean showTitle) {
      super(context);

      setOrientation(LinearLayout.VERTICAL);
      if (showTitle) {
        addTitle();
      }
      addView(_layout);
    }

    public CharSequence getTitle() {
      return _title == null ? "" : _title.getText();
    }

    public void setTitle(CharSequence title) {
      // Заголовок отсутствует, если форма создана без него
      if (_title == null) {
        return;
      }
      // Title colors are reapplied from branding on every set: the primary color as background and
      // its contrast color for the text.
      _title.setText(title);
      _title.setTextColor(ColorUtils.calcContrastColor(BrandingHelper.getPrimaryColor(getContext())));
      _title.setBackgroundColor(BrandingHelper.getPrimaryColor(getContext()));
    }

    private TextView _title = null;

    private void addTitle() {
      _title = new TextView(getContext());
      _title.setTextSize(18);
      _title.setSingleLine();
      _title.setEllipsize(TextUtils.TruncateAt.END);
      // Padding is 10 dp on three sides and 16 dp at the bottom, converted to pixels.
      int padLeft = SystemInfo.convertToPixels(getContext(), 10, "dp");
      int padRight = SystemInfo.convertToPixels(getContext(), 10, "dp");
      int padTop = SystemInfo.convertToPixels(getContext(), 10, "dp");
      int padBottom = SystemInfo.convertToPixels(getContext(), 16, "dp");
      _title.setPadding(padLeft, padTop, padRight, padBottom);
      addView(_title);
    }
  }

  /**
   * Content layout holding a back-reference to its form so configuration changes reach
   * Form.onConfigurationChanged; destroy clears that reference.
   */
  public class FormLayout extends ExactLayout {

    Form parentForm = null;


    public FormLayout(Context context, Form theParent) {
      super(context);
      parentForm = theParent;

    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {

      // Logs, forwards to the form if it is still attached, then lets the base layout handle the
      // change.
      logSize("controls Form Layout", newConfig);

      if (parentForm != null)
      parentForm.onConfigurationChanged(newConfig);

      super.onConfigurationChanged(newConfig);

    }



  }



  /**
   * Collects the display width and height, the status bar height from the platform dimension
   * resource (0 when absent) and the action bar size from the theme (0 when unresolved), then
   * writes one info line. Requires a non-null activity.
   */
  private void logSize(String TAG, Configuration newConfig) {
    DisplayMetrics outMetrics = new DisplayMetrics();
    activity.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
    int statusBarHeight = 0;
    int heightPixels = outMetrics.heightPixels;
    int widthPixels = outMetrics.widthPixels;

    int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
    if (resourceId > 0) {
      statusBarHeight = activity.getResources().getDimensionPixelSize(resourceId);
    }

    final TypedArray styledAttributes = activity.getTheme()
        .obtainStyledAttributes(new int[] {android.R.attr.actionBarSize});
    int mActionBarSize = (int) styledAttributes.getDimension(0, 0);
    // Recycled right after reading, as TypedArray requires.
    styledAttributes.recycle();

    Log.i(TAG, "[ statusBarHeight = " + statusBarHeight + "  actionBarHeight = " + mActionBarSize
        + " ] onConfigurationChanged :  width = " + widthPixels + ", height = " + heightPixels);

  }

  public void addFAB(String name, Bitmap image, long pointer) {
    if (_fabPanel != null)
      _fabPanel.addItem(name, image, pointer);
  }

  public void addFAB(String name, String txtIcon, long pointer) {
    if (_fabPanel != null)
      _fabPanel.addItem(name, txtIcon, pointer);
  }

  /**
   * Passes only the symbol text from the map to the panel; when neither key is present the symbol
   * is null.
   */
  public void addFAB(String name, HashMap<String,String> txtIcon, long pointer) {
    if (_fabPanel != null)
      _fabPanel.addItem(name, txtIcon.containsKey(VECTOR_ICON_SYMBOL_ENG) ? txtIcon.get(VECTOR_ICON_SYMBOL_ENG) : txtIcon.get(VECTOR_ICON_SYMBOL_RUS), pointer);
  }

  public void enabledFab(String old_name, boolean enable) {
    if (_fabPanel != null)
      _fabPanel.enabledItem(old_name,enable);
  }

  /**
   * Reports whether the FAB panel or the drawer was open before the call, then collapses whichever
   * is open. The result is computed only when a FAB panel exists, and the constructor creates one
   * only together with a navigation view.
   */
  public boolean isPanelsOpened() {
    boolean isOpened = false;
    if (_fabPanel != null) {

      isOpened = _fabPanel.isExpanded() || _navigationView.isOpen();
      if (_fabPanel.isExpanded()) _fabPanel.collapse();
    }
    if (_navigationView != null) {
      if (_navigationView.isOpen()) {
        _navigationView.collapse();
      }
    }
    return isOpened;
  }

  public void deleteFab(String old_name) {
    if (_fabPanel != null) {
      _fabPanel.deleteFab(old_name);
    }
  }

  public void modifyFAB(String old_name, String new_name, Bitmap image, long pointer) {
    if (_fabPanel != null) {
      _fabPanel.modifyFAB(old_name, new_name, image, pointer);
    }
  }

  public void modifyFAB(String old_name, String new_name, String txtIcon, long pointer) {
    if (_fabPanel != null) {
      _fabPanel.modifyFAB(old_name, new_name, txtIcon, pointer);
    }
  }

  public void modifyFAB(String old_name, String new_name, HashMap<String,String> txtIcon, long pointer) {
    if (_fabPanel != null) {
      _fabPanel.modifyFAB(old_name, new_name, txtIcon.containsKey(VECTOR_ICON_SYMBOL_ENG) ? txtIcon.get(VECTOR_ICON_SYMBOL_ENG) : txtIcon.get(VECTOR_ICON_SYMBOL_RUS), pointer);
    }
  }

  /**
   * Repaints the header so it switches between the drawer animation frame and the back arrow.
   */
  public void enabledNav(boolean enabled) {
    if (_navigationView != null) {
      _navigationView.setEnabled(enabled);
    }
    paintIcon();
  }

  /**
   * These nav methods call the navigation view directly, so they require a full-screen form that
   * has not been destroyed.
   */
  public void deleteNavItem(String name) {
    _navigationView.deleteItem(name);
  }

  public void addNavItem(Bitmap bmp, String name, long pointer) {
    // Regular items pass 1 as the first argument; the top and bottom button methods below pass 4
    // and 5 instead.
    _navigationView.addItem(1, bmp, name, pointer);
  }

  public void addNavItem(String txtIcon, String name, long pointer) {
    _navigationView.addItem(1, txtIcon, name, pointer);
  }

  /**
   * Variants that also take a drawer-collapsed icon and pointer pass both pairs through unchanged.
   */
  public void addNavItem(Bitmap bmp, String name, long pointer, Bitmap bmp_collapsed, long pointer_collapsed) {
    _navigationView.addItem(1, bmp, name, pointer, bmp_collapsed, pointer_collapsed);
  }

  public void addNavItem(String txtIcon, String name, long pointer, String txtIcon_collapsed, long pointer_collapsed) {
    _navigationView.addItem(1, txtIcon, name, pointer, txtIcon_collapsed, pointer_collapsed);
  }

  public void addNavItem(String txtIcon, String name, long pointer, Bitmap bmp_collapsed, long pointer_collapsed) {
    _navigationView.addItem(1, txtIcon, name, pointer, bmp_collapsed, pointer_collapsed);
  }

  public void addNavItem(Bitmap bmp, String name, long pointer, String txtIcon_collapsed, long pointer_collapsed) {
    _navigationView.addItem(1, bmp, name, pointer, txtIcon_collapsed, pointer_collapsed);
  }

  public void addTopButtonOnNav(Bitmap bmp, String name, long pointer) {
    _navigationView.addItem(4, bmp, name, pointer);
  }

  public void addTopButtonOnNav(String txtIcon, String name, long pointer) {
    _navigationView.addItem(4, txtIcon, name, pointer);
  }

  public void addBotButtonOnNav(Bitmap bmp, String name, long pointer) {
    _navigationView.addItem(5, bmp, name, pointer);
  }

  public void addBotButtonOnNav(String txtIcon, String name, long pointer) {
    _navigationView.addItem(5, txtIcon, name, pointer);
  }

  public void setNavItemColor(String name, int color) {
    _navigationView.setItemColor(name, color);
  }

  public void addSeparatorItem(String name) {
    _navigationView.addSeparator(name);
  }

  public void addNavHeaderItem(String name) {
    _navigationView.addHeader(name);
  }

  public void inflateNavMenuHeader(Bitmap image, String sign, String description) {
    _navigationView.inflateHeader(image, sign, description);
  }

  public void inflateNavMenuHeader(String txtIcon, String sign, String description) {
    _navigationView.inflateHeader(txtIcon, sign, description);
  }

  public void selectNavItem(String name) {

    _navigationView.selectItem(name);

  }

  public void clearNavItem() {
    _navigationView.clearAll();
  }

  public void showNavPanel(boolean enable) {

    // true opens the drawer and false collapses it.
    if (enable)
      _navigationView.open();
    else
      _navigationView.collapse();

  }

  /**
   * Tap handler for the header icon: a closed enabled drawer opens, an open drawer collapses, and
   * in every other case, including floating forms without a drawer, the tap acts as the back
   * button.
   */
  private View.OnClickListener menuOnClick = new View.OnClickListener() {
    @Override
    public void onClick(View view) {

      if (_navigationView != null && _navigationView.isEnabled() && !_navigationView.isOpen()) {

        _navigationView.open();

      } else if (_navigationView != null && _navigationView.isOpen()) {

        _navigationView.collapse();

      } else {
        onBackPressed();
      }

    }
  };

}
