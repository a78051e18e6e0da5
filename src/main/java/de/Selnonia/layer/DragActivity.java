/*
 * Runs the image editor screen, built as a stack of layers inside a framed drag layer: a
 * background colour and picture, the scalable photo, an optional frame overlay, an optional pen
 * overlay and a draggable text view. onCreate sizes the frame from the display, reads the starting
 * background colour from the intent and wires every button, toolbar and menu, and loadBMP then
 * loads the photo chosen by Selnonia.EDITMODE. Frames, backgrounds and pen drawings arrive as
 * files in cache paths and are shown through the shared image loader, while rotation and effects
 * replace the in-memory mBitmap. Saving redraws all layers at Bild.maxImageWidth by
 * Bild.maxImageHeight in a chain of AsyncTasks that writes a PNG, copies it to a new path and
 * finishes with RESULT_OK. Much of the state is static, so it is shared with other classes and
 * outlives one instance of this activity.
 */
package de.Selnonia.layer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.FloatMath;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.JalbeTra.Urlaubsgruss.R;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.samsung.spen.lib.image.SPenImageFilter;

import de.Selnonia.ActionBar.ActionBar;
import de.Selnonia.ActionBar.ActionBar.Action;
import de.Selnonia.Bild;
import de.Selnonia.ColorPicker.Picker;
import de.Selnonia.ColorPicker.PickerDialog;
import de.Selnonia.ConCheck.Connection;
import de.Selnonia.Filter.BitmapFilter;
import de.Selnonia.FontChooser;
import de.Selnonia.Hilfe.SupportLog;
import de.Selnonia.Hilfe.Textfile;
import de.Selnonia.InternetDialog;
import de.Selnonia.JSONfunctions;
import de.Selnonia.Path;
import de.Selnonia.Selnonia;
import de.Selnonia.QuickAction.ActionItem;
import de.Selnonia.QuickAction.QuickAction;
import de.Selnonia.SPen.SpenBild;
import de.Selnonia.SamsungCheck;
import de.Selnonia.Settings.Settings;
import de.Selnonia.Util.BitmapScaler;
import de.Selnonia.Util.BitmapUtils;
import de.Selnonia.Util.CopyFiles;
import de.Selnonia.Util.InternetTools;
import de.Selnonia.Utils;
import de.Selnonia.Wheel.Wheel;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Long clicks on the registered views come to onLongClick, which starts a drag through the shared
 * DragController while MODE is DRAG.
 */
public class DragActivity extends Activity implements View.OnLongClickListener {

	public static final boolean Debugging = false;
	/**
	 * Created in onCreate before setupViews, which registers mDragLayer as its drop target;
	 * startDrag hands the dragged views to it.
	 */
	private static DragController mDragController;
	/**
	 * Static so startDrag and the static text helpers can reach it; its children are added in the
	 * order BackgroundImage, then ScaleImage and FrameImage when loadBMP finishes, then
	 * SpenImageView and myText once they are first created.
	 */
	public static DragLayer mDragLayer;
	private static final String TAG = "Touch";
	/**
	 * Touch modes compared against MODE; onLongClick acts only on DRAG and leaves ZOOM and CLICK
	 * without effect.
	 */
	static final int ZOOM = 2;
	static final int CLICK = 3;
	static final int DRAG = 1;
	static final int NONE = 0;
	/**
	 * Request codes for startActivityForResult; each value must stay distinct, because
	 * onActivityResult tells the returning screens apart by these numbers alone.
	 */
	private static final int BILD = 12;
	private static final int SPENBILD = 72;
	private static final int OBJEKTEFFEKTE = 17;
	private static final int HINTERGRUND_VORLAGE = 74;
	private static final int PIPETTECOLORCHOICE = 75;
	private static final int PIPETTE = 19;
	private static final int FREESPACE = 76;
	/**
	 * One dialog field is reused by every progress and question dialog, so each new dialog
	 * replaces the reference that the next dismiss acts on; dialog_blur is kept separate because
	 * the blur chain closes it only after its last pass.
	 */
	Dialog dialog, dialog_blur;
	/**
	 * Parallel arrays filled by the gallery loader tasks: images_Gallery[i] is the picture shown
	 * for the entry whose name or id is names_Gallery[i], and the click handlers index both with
	 * the tapped position.
	 */
	String[] images_Gallery, names_Gallery;
	public static Gallery gallery;
	/**
	 * The photo being edited, held at its loaded pixel size; rotation and effects replace it, and
	 * SaveImage scales it by ScaleImageView.saveScale onto the final canvas.
	 */
	public static Bitmap mBitmap;
	public static FrameLayout frame;
	public static LinearLayout Gallerie_Container;
	public static ProgressBar work;
	public static RelativeLayout mWheelLayout;
	public static LinearLayout mWheelToolbox;
	public static EditText textinput;
	LinearLayout Editauswahl, Cropauswahl;
	static Button center, text;
	static Context context;

	ScaleImageView ScaleImage;
	Drawable drawableText, drawableCrop;
	static LinearLayout TextEdit;
	public static LinearLayout Text_Container;
	public static float myTextX, myTextY;
	/**
	 * 1 while the effects gallery wants previews; LoadEffectImages adds pictures and restarts
	 * itself only while it is 1, so setting it to 0 (back key, applying an effect) ends the chain
	 * after the current run.
	 */
	public static int running = 0;

	public static TextView mWheel_title, mWheel_value1, mWheel_value2;
	public static Wheel mWheel = null;

	Object ViewInfo;
	int CHANGE;
	/**
	 * Effekte is the index of the next preview that LoadEffectImages produces; EffectID is the
	 * tapped gallery position plus one and selects the matching branch in SaveEffectFromView.
	 */
	public static int EffectID, Effekte;

	public static SeekBar bildseeker;

	public static ImageView BackgroundImage, FrameImage, SpenImageView;
	static float deltaX;
	static float deltaY;
	static Object dragInfo;

	/**
	 * On-screen frame size set in onCreate: the display width minus 20, and two thirds of that
	 * width, so a 1080-pixel display gives 1060 by 706.
	 */
	static int absolute_width, absolute_height;
	static String[] imageFiter;
	static String[] imageOperationByName;
	RelativeLayout.LayoutParams framelay;
	private static MyAbsoluteLayout.LayoutParams absolute;
	/**
	 * Set by loadBMP: view_w_in_p and view_h_in_p are screen pixels per output pixel, and startX
	 * and startY form the top-left corner that centres the photo in the frame at that scale.
	 */
	static float startX, startY, view_w_in_p, view_h_in_p;
	public static Typeface typeface;
	private static int aktiv = 0;
	// Bildvorlagen
	public static String httpBildpath = "";
	public static String assetBildpath = "";

	/**
	 * The single text layer; null means no text is placed, which every text button checks before
	 * acting, and a successful save removes it from the layer again.
	 */
	public static myTextView myText = null;

	/**
	 * Size passed to myText.setTextSize; the Textgroesse wheel writes whole values into it, and
	 * saveImage scales a copy of it up to the output size.
	 */
	static float TextSize = 0;
	static float TextWidth = 0;
	/**
	 * Asset-relative paths of the bundled font files, from two asset folders.
	 */
	public static String[] font = {
            "fonts2/actionj.ttf",
            "fonts2/AlfaSlabOne.ttf",
            "fonts2/Amatic.ttf",
            "fonts2/BebasNeue.otf",
            "fonts2/BigMummy.ttf",
            "fonts2/BigNoodleTitlingOblique.ttf",
            "fonts2/burnstowndam.otf",
            "fonts2/circulat.ttf",
            "fonts2/daniel.ttf",
            "fonts2/dnk.ttf",
            "fonts2/earwigfactoryrg.otf",
            "fonts2/Faktos.ttf",
            "fonts2/FaktosOutline.ttf",
            "fonts2/FaracoHand.ttf",
            "fonts2/GovtAgentBB_ital.ttf",
            "fonts2/GovtAgentBB.ttf",
            "fonts2/HaloHandletter.otf",
            "fonts2/Headoh.TTF",
            "fonts2/Komikax.ttf",
            "fonts2/KomikaxBS.ttf",
            "fonts2/KomikaxGL.ttf",
            "fonts2/KoolBean.ttf",
            "fonts2/Mob.otf",
            "fonts2/NexaSlabBold.otf",
            "fonts2/NovemberSkyBold.ttf",
            "fonts2/PassionOne.ttf",
            "fonts2/Vincehand.otf",
            "fonts2/WhooPass.TTF",
            "fonts2/YanoneKaffeesatzBold.otf",
            "fonts2/YanoneKaffeesatzLight.otf",
			"fonts/HSMARTIN.ttf",
			"fonts/comic.ttf",
			"fonts/CENT751N.TTF",
			"fonts/segoepr.ttf",
			"fonts/Chunkfive.otf",
			"fonts/EuphoriaScript.otf",
			"fonts/Quicksand.otf",
			"fonts/KaushanScript.otf",
			"fonts/LeckerliOne.otf"

	};
	/**
	 * Holds the text colour: the colour picker replaces this Paint with its own, and the
	 * PIPETTECOLORCHOICE result reads its colour back into myText.
	 */
	public static Paint paint = new Paint();
	/**
	 * Background colour: it fills the drag layer's background and is drawn as the first layer of
	 * the saved image, while the Backpaint string keeps the same colour for the result intent.
	 */
	public static Paint backpaint = new Paint();
	/**
	 * Text last confirmed with TextOk; the empty string means no text, which makes
	 * steuerwechsel1_2 open the text box by itself.
	 */
	static String placedText = "";
	/**
	 * Rotation stored by makeChange from the Textdrehen wheel's rounded value just before
	 * myText.update runs.
	 */
	static float degrees = 0;
	public static String Backpaint = "";

	public static int bildID = 0;
	public static int blurValue = 50;
	private static final StyleSpan bss = new StyleSpan(Typeface.BOLD); // Span to make text bold
	private static final ForegroundColorSpan fcs = new ForegroundColorSpan(Color.rgb(100, 100, 100)); // Span to set text color to some RGB value
	private static final RelativeSizeSpan rszSmall = new RelativeSizeSpan(0.8f); // Span to make text 80% of original size
	private static final RelativeSizeSpan rszBig = new RelativeSizeSpan(1.2f); // Span to make text 120% of original size
	static float[] ImageMatrix = new float[9];
	/**
	 * Set back into ScaleImage by the OBJEKTEFFEKTE, PIPETTE, PIPETTECOLORCHOICE and
	 * HINTERGRUND_VORLAGE results in onActivityResult.
	 */
	public static Matrix mSaveMatrix = new Matrix();
	public static float saveScale = 1f;
	static int xT = 0;
	static int yT = 0;
	/**
	 * Decides, when an OBJEKTEFFEKTE result comes back, whether the frame is downloaded or copied
	 * from the assets.
	 */
	public static boolean onlinemode = false;

	/**
	 * Three sliding toolbars: the gallery bar with frame and undo actions, the text bar with
	 * delete and confirm, and the wheel bar with its confirm action.
	 */
	ActionBar actionbar_gallery, actionbar_text, actionbar_wheel;
	Action RahmenOk = null;
	Action RahmenDel = null;
	Action actionloadFrames = null;
	Action EffectUndo = null;
	Action TextOk = null;
	Action TextDel = null;
	Action WheelOk = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// context is static and read by the AsyncTasks and static helpers for every cache path, so
		// it has to be set before any of them starts.
		context = this;
		CHANGE = 0;
		drawableAutocrop = getResources().getDrawable(R.drawable.crop_indicator_autocrop);


		// Sets up the process-wide ImageLoader singleton: below-normal thread priority, a single
		// cached size per image in memory, MD5-named disk files and last-in-first-out queueing, so
		// the newest request is served first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
			.threadPriority(Thread.NORM_PRIORITY - 2)
			.denyCacheImageMultipleSizesInMemory()
			.diskCacheFileNameGenerator(new Md5FileNameGenerator())
			.tasksProcessingOrder(QueueProcessingType.LIFO)
			.writeDebugLogs()
			.build();
		ImageLoader.getInstance().init(config);

		paint.setColor(Color.BLACK);

		// The controller has to exist before setupViews, which attaches the drag layer to it and
		// registers that layer as drop target.
		mDragController = new DragController(this);
		Display display = getWindowManager().getDefaultDisplay(); 
		display_width = display.getWidth();
		display_height = display.getHeight();
		// Integer halves of the display size, for example 540 and 960 on a 1080 by 1920 display.
		deltaX = display_width / 2;
		deltaY = display_height / 2;
		// The frame keeps a 3:2 shape 20 pixels narrower than the display; the division happens in
		// integers before the multiplication, so 1060 / 3 = 353 and the height becomes 706.
		absolute_width = display_width - 20;
		absolute_height = (display_width - 20) / 3 * 2;
		// The starting intent must carry a Backpaint string that Color.parseColor accepts, such as
		// "#336699"; with no extras the getString call fails on null, and a malformed value makes
		// parseColor throw.
		Bundle extras = getIntent().getExtras();
		Backpaint = extras.getString("Backpaint");
		backpaint.setColor(Color.parseColor(Backpaint));
		paint.setColor(Color.BLACK);
		// The layout must be set before every findViewById below, and setupViews needs it as well
		// as absolute_width and absolute_height computed above.
		setContentView(R.layout.dragfrontseite);
		Selnonia.googleScreen("Bild bearbeiten");

		work = (ProgressBar) findViewById(R.id.myWorkProzess);
		Editauswahl = (LinearLayout) findViewById(R.id.editlay);
		Cropauswahl = (LinearLayout) findViewById(R.id.croplay);
		Cropauswahl.setVisibility(View.VISIBLE);
		TextEdit = (LinearLayout) findViewById(R.id.TextEditLay);
		TextEdit.setVisibility(View.GONE);
		placedText = ""; myText = null; degrees = 0; SpenImageView = null; // Text und Stiftebene beim Start immer leeren
		// Builds the frame and drag layer and starts loadBMP, so the photo arrives asynchronously
		// after onCreate has returned.
		setupViews();

		Button turn = (Button) findViewById(R.id.BildRotate);
		
		turn.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
                // Each press turns the in-memory photo by -90 degrees; the source cache file is
                // not touched, so EffectUndo, which reloads from that file, brings back the
                // unturned image.
                mBitmap = BitmapUtils.rotateImage(mBitmap, -90f);
                ScaleImage.setTheImageBitmap(mBitmap);
			}
		});
		Button textdrehen = (Button) findViewById(R.id.TextRotate);
		
		textdrehen.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				if (myText != null) {
					// The wheel starts at the current angle divided by 100, so 45 degrees shows as
					// 0.45, with 90 ticks and 3 rotations; makeChange writes the rounded wheel
					// value back into degrees.
					getSeekbar(degrees, 100, 4, 90, 3, "Textdrehen");
				} else {
					Selnonia.myToast(getResources().getString(R.string.keintext), 1);
				}
			}
		});
		Button textsizer = (Button) findViewById(R.id.TextSizer);
		
		textsizer.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				if (myText != null) {
					// Same wheel for the text size with 25 ticks and 4 rotations; a size of 27
					// starts it at 0.27.
					getSeekbar(TextSize, 100, 4, 25, 4, "Textgroesse");
				} else {
					Selnonia.myToast(getResources().getString(R.string.keintext), 1);
				}
			}
		});

		Button bildsizer = (Button) findViewById(R.id.BildSizer);
		bildsizer.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				if (mBitmap != null) {
					// The image scale is passed with divisor 1, so a scale of 1.5 starts the wheel
					// at 1.5; nothing opens before loadBMP has set mBitmap.
					getSeekbar(ScaleImageView.mScale, 1, 4, 25, 4, "Bildgroesse");
				}
			}
		});

		Button malen = (Button) findViewById(R.id.SPaint);
		// The paint button is made visible only when SamsungCheck.isSpen reports support;
		// otherwise it keeps the visibility from the layout.
		if (SamsungCheck.isSpen(getApplicationContext())) {
			malen.setVisibility(View.VISIBLE);
		}
		malen.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				// The current view of the photo is first written as the pen screen's background,
				// and that screen opens only after the write; see SaveImageFuerSpenBild.
				new SaveImageFuerSpenBild().execute();

			}
		});

		Button texttypeface = (Button) findViewById(R.id.TextTypeface);
		
		texttypeface.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				if (myText != null) {
					choiceFont();
				} else {
					Selnonia.myToast(getResources().getString(R.string.keintext), 1);
				}
			}
		});
		Button ende = (Button) findViewById(R.id.Drag_Ende);
		
		ende.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				// Starts the save chain described at saveImage.
				saveImage();
			}
		});

		drawableText = getResources().getDrawable(R.drawable.icon_edit);
		drawableCrop = getResources().getDrawable(R.drawable.icon_crop);
		btnText = getResources().getString(R.string.Text);
		btnCrop = getResources().getString(R.string.Bild);
		// One button toggles between the image tools and the text tools; each steuerwechsel pair
		// slides one panel out, the other in, and relabels this button, taking two seconds in all.
		text = (Button) findViewById(R.id.Drag_Text);
		
		text.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				// Both checks run one after the other, but steuerwechsel1 hides Cropauswahl and
				// shows TextEdit only after a delay, so on this press TextEdit is still GONE at
				// the second check and only one switch happens.
				if (Cropauswahl.getVisibility() == View.VISIBLE) {
					steuerwechsel1();
				}
				if (TextEdit.getVisibility() == View.VISIBLE) {
					steuerwechsel2();
				}
			}
		});
		Button bildeffekte = (Button) findViewById(R.id.Drag_Bildeffekte);
		
		bildeffekte.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				// Resets the preview chain before opening the gallery: Effekte back to the first
				// preview, fertisch false so taps wait until the first LoadEffectImages run ends,
				// and running 1 so the chain keeps going.
				mImageOperation = 0;
				Effekte = 0;
				EffectID = 0;
				fertisch = false;
				running = 1;
				initEffectsGallery();
				// In effects mode the gallery bar shows the undo action, while the frame actions
				// are hidden; the frame button shows them again and removes undo.
				actionbar_gallery.invisibleAction(RahmenOk);
				actionbar_gallery.invisibleAction(actionloadFrames);
				actionbar_gallery.addAction(EffectUndo);
				actionbar_gallery.setOriginalHeigth(true, 0, 250L);
			}
		});

		Button objekteffekte = (Button) findViewById(R.id.Drag_Objekteffekte);
		
		objekteffekte.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				// Frames are first offered from the assets folder; the online categories are
				// reached through the actionloadFrames action.
				new initFrameKategorieGalleryAsset().execute();
				actionbar_gallery.removeAction(EffectUndo);
				actionbar_gallery.visibleAction(RahmenOk);
				actionbar_gallery.visibleAction(actionloadFrames);
				actionbar_gallery.setOriginalHeigth(true, 0, 250L);
			}
		});


		center = (Button) findViewById(R.id.BildCenter);
		
		center.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				ScaleImage.setCenter();
			}
		});
		// One colour item and one pipette item serve both quick-action menus; each listener acts
		// on the action ID, not on the position of the item.
		final ActionItem hint_farbe = new ActionItem(ID_FARBE, getResources().getString(R.string.Farbe),	getResources().getDrawable(R.drawable.icon_farbe_blau));
		final ActionItem hint_pipette = new ActionItem(ID_PIPETTE, getResources().getString(R.string.Pipette), getResources().getDrawable(R.drawable.icon_pipette_blau));
		final ActionItem hint_vorlage = new ActionItem(ID_HINTERGRUND, getResources().getString(R.string.vorlagen), getResources().getDrawable(R.drawable.icon_vorlagen_blau));
		// Background menu: the colour picker, the pipette screen, or a background picture reached
		// through wlan, which checks the connection first.
		final QuickAction quickAction = new QuickAction(this, 1);

		
		quickAction.addActionItem(hint_farbe);
		quickAction.addActionItem(hint_pipette);
		quickAction.addActionItem(hint_vorlage);
		//setup the action item click listener
		quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {			
			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {
				if (actionId == ID_FARBE) {
					choiceColorBack();
				}
				if (actionId == ID_PIPETTE) {
					Pipette();
				}
				if (actionId == ID_HINTERGRUND) {
					wlan("hintergrundbild");
				}
			}
		});
		quickAction.setOnDismissListener(new QuickAction.OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});

		//Pipeten für Text
		final QuickAction ColorPipeteForText = new QuickAction(this, 1);
		// The text colour menu has only picker and pipette, both routed to the text colour rather
		// than the background.
		ColorPipeteForText.addActionItem(hint_farbe);
		ColorPipeteForText.addActionItem(hint_pipette);
		//setup the action item click listener
		ColorPipeteForText.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {			
			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {
				if (actionId == ID_FARBE) {
					choiceColor();
				}
				if (actionId == ID_PIPETTE) {
					PipetteTextColor();
				}
			}
		});


		Button textcolor = (Button) findViewById(R.id.TextColor);
		
		textcolor.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				if (myText != null) {
					ColorPipeteForText.show(view);
				} else {
					Selnonia.myToast(getResources().getString(R.string.keintext), 1);
				}
			}
		});
		Button blur = (Button) findViewById(R.id.BildBlur);
		
		blur.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				// The blur dialog cannot be cancelled; the makeBlur chain dismisses it after its
				// last pass.
				dialog_blur = new Dialog(DragActivity.this, R.style.MyDialogTheme);
				dialog_blur.setCancelable(false);
				LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
				View layout = inflater.inflate(R.layout.myprogressdialogsimple, (ViewGroup) findViewById(R.id.myDialogLay));
				TextView DialogTitle = (TextView) layout.findViewById(R.id.myDialogTitle);
				DialogTitle.setText(getResources().getString(R.string.Bildbearbeitung));
				TextView DialogText = (TextView) layout.findViewById(R.id.myDialogText);
				DialogText.setText(getResources().getString(R.string.effekte_dialog));
				dialog_blur.setContentView(layout);
				dialog_blur.show();
				new makeBlur().execute();
			}
		});

		// Effektgalerie
		Gallerie_Container = (LinearLayout) findViewById(R.id.Gallerie_Container);
		actionbar_gallery = ((ActionBar) findViewById(R.id.ActionBar_Gallery));
		actionbar_gallery.setOriginalHeigth(true, 0, 250L);
		actionbar_gallery.setFillParent();

		// Textuebersicht
		Text_Container = (LinearLayout) findViewById(R.id.Text_Container);
		textinput = (EditText) findViewById(R.id.textinput);

		// ActionBar setup
		actionbar_text = ((ActionBar) findViewById(R.id.ActionBar_Text));
		actionbar_text.setOriginalHeigth(true, 0, 250L);
		actionbar_text.setFillParent();

		//Rahmen
		actionloadFrames = new Action() {
			@Override
			public void performAction(View view) {
				if (InternetTools.isOnline(context)) {
					wlan("bildzusatz");
				} else {
					noVerbindung();
				}
			}
			@Override
			public int getDrawable() {
				return R.drawable.icon_neue_20;
			}
			
			@Override
			public String getString() {
				return getResources().getString(R.string.MehrRahmen);
			}
			
			@Override
			public int getColor() {
				return getResources().getColor(R.color.beschriftung);
			}
		};
		actionbar_gallery.addAction(actionloadFrames);

		//Rahmen Löschen
		RahmenDel = new Action() {
			@Override
			public void performAction(View view) {
				// The frame is removed on screen and on disk; SaveImage draws the frame layer only
				// while the effect cache file exists, so deleting it also keeps the frame out of
				// the saved image.
				FrameImage.setImageBitmap(null);
				new File(Path.getEffekteImageCacheFilePath(context)).delete();
				Selnonia.myToast(getResources().getString(R.string.del_hintergrund), 1);
				actionbar_gallery.invisibleAction(RahmenDel);
				if (Gallerie_Container.getVisibility() == View.VISIBLE) {
					FRAME_KATEGORIE = false;
					goOut(Gallerie_Container);
				}
			}
			@Override
			public int getDrawable() {
				return R.drawable.icon_undo_20;
			}
			
			@Override
			public String getString() {
				return getResources().getString(R.string.textdel);
			}
			
			@Override
			public int getColor() {
				return getResources().getColor(R.color.beschriftung);
			}
		};
		actionbar_gallery.addAction(RahmenDel);
		actionbar_gallery.invisibleAction(RahmenDel);

		//Rahmen OK
		RahmenOk = new Action() {
			@Override
			public void performAction(View view) {
				// Only closes the gallery, because a chosen frame is already in the cache file and
				// shown in FrameImage; FRAME_KATEGORIE is cleared so the back key no longer
				// returns to the categories.
				if (Gallerie_Container.getVisibility() == View.VISIBLE) {
					FRAME_KATEGORIE = false;
					goOut(Gallerie_Container);
				}
			}
			@Override
			public int getDrawable() {
				return R.drawable.icon_ok_weiss_20;
			}
			
			@Override
			public String getString() {
				return getResources().getString(R.string.Fertig);
			}
			
			@Override
			public int getColor() {
				return getResources().getColor(R.color.beschriftung);
			}
		};
		actionbar_gallery.addAction(RahmenOk);
		actionbar_gallery.setActionWeight(actionloadFrames, 1);
		actionbar_gallery.setActionWeight(RahmenDel, 1);
		actionbar_gallery.setActionWeight(RahmenOk, 1);

		//Effekte (undo)
		EffectUndo = new Action() {
			@Override
			public void performAction(View view) {
				// Undo reloads the photo from its cache file through getmBitmap, which drops every
				// in-memory change since loading (effects and rotation alike), not only the last
				// one; the action then leaves the bar.
				mBitmap = getmBitmap();
				ScaleImage.setTheImageBitmap(mBitmap);
				actionbar_gallery.removeAction(EffectUndo);
				if (Gallerie_Container.getVisibility() == View.VISIBLE) {
					goOut(Gallerie_Container);
				}
			}
			@Override
			public int getDrawable() {
				return R.drawable.icon_undo_20;
			}
			
			@Override
			public String getString() {
				return getResources().getString(R.string.undo);
			}
			
			@Override
			public int getColor() {
				return getResources().getColor(R.color.beschriftung);
			}
		};

		//Text (löschen)
		TextDel = new Action() {
			@Override
			public void performAction(View view) {
				// Clears the text completely: empty placedText and input, the view leaves the drag
				// layer, myText becomes null so the text buttons report no text again, and
				// Textandern goes back to 0.
				placedText="";
				textinput.setText(placedText);
				mDragLayer.removeView(myText);
				myText = null;
				Textandern = 0;
				if (Text_Container.getVisibility() == View.VISIBLE) {
					goOut(Text_Container);
					actionbar_text.invisibleAction(TextDel);
				}
			}
			@Override
			public int getDrawable() {
				return R.drawable.icon_undo_20;
			}
			
			@Override
			public String getString() {
				return getResources().getString(R.string.textdel);
			}
			
			@Override
			public int getColor() {
				return getResources().getColor(R.color.beschriftung);
			}
		};
		actionbar_text.addAction(TextDel);
		actionbar_text.invisibleAction(TextDel);

		//Text OK
		TextOk = new Action() {
			@Override
			public void performAction(View view) {
				if (Text_Container.getVisibility() == View.VISIBLE) {
					goOut(Text_Container);
				}
				hideSoftKeyboard();
				// The text view is created on the first confirm only, at display_width / 40 (27
				// for a 1080-pixel display) and in the current text colour; later confirms just
				// replace its string.
				if (myText == null) {
					myText = new myTextView(context);
					TextSize = display_width / 40f;
					myText.setTextSize(TextSize);
					mDragLayer.addView(myText);
					myText.setTextColor(paint.getColor());
				}
				placedText = textinput.getText().toString();
				myText.setText(placedText);
				myText.update();
			}
			@Override
			public int getDrawable() {
				return R.drawable.icon_ok_weiss_20;
			}
			
			@Override
			public String getString() {
				return getResources().getString(R.string.Fertig);
			}
			
			@Override
			public int getColor() {
				return getResources().getColor(R.color.beschriftung);
			}
		};
		actionbar_text.addAction(TextOk);
		actionbar_text.setActionWeight(TextDel, 1);
		actionbar_text.setActionWeight(TextOk, 1);

		// Mittensteuerung
		mWheelToolbox = (LinearLayout) findViewById(R.id.Toolbox_seekbar);
		mWheelLayout = (RelativeLayout) findViewById(R.id.Toolbox_layout);
		mWheel_title = (TextView) findViewById(R.id.SeekTitle);
		mWheel_value1 = (TextView) findViewById(R.id.SeekValue1);
		mWheel_value2 = (TextView) findViewById(R.id.SeekValue2);

		actionbar_wheel = (ActionBar) findViewById(R.id.ActionBar_Wheel);
		actionbar_wheel.setOriginalHeigth(true, 0, 250L);
		WheelOk = new Action() {
			@Override
			public void performAction(View view) {
				// goOut also detaches the current wheel from the toolbox, and getSeekbar creates a
				// new one on the next opening.
				if (mWheelToolbox.getVisibility() == View.VISIBLE) {
					goOut(mWheelToolbox);
				}
			}
			@Override
			public int getDrawable() {
				return R.drawable.icon_ok_weiss_20;
			}
			
			@Override
			public String getString() {
				return getResources().getString(R.string.Fertig);
			}
			
			@Override
			public int getColor() {
				return getResources().getColor(R.color.beschriftung);
			}
		};
		actionbar_wheel.addAction(WheelOk);

		Button colorback = (Button) findViewById(R.id.BildColor);
		colorback.setText(getResources().getString(R.string.Hintergrund));
		
		colorback.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {quickAction.show(view);}
		});

		Button edit = (Button) findViewById(R.id.TextEdit);
		
		edit.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {addText();}
		});

	}

	// Rahmen, Drag-Layer und Bildansichten aufbauen
	private void setupViews() {

		DragController dragController = mDragController;
		frame = (FrameLayout) findViewById(R.id.FrameCont);
		// One set of layout params, absolute_width by absolute_height and centred, is shared by
		// the frame, the drag layer and every image layer, so all of them cover the same area.
		framelay = new RelativeLayout.LayoutParams(absolute_width, absolute_height);
		framelay.addRule(RelativeLayout.CENTER_VERTICAL);
		framelay.addRule(RelativeLayout.CENTER_HORIZONTAL);
		frame.setLayoutParams(framelay);
		
		// Laden der grossen Hülle, mit Overlay und Hintergrund fuer Touch-Events
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		// The drag view is inflated without a parent so that it can be added to the frame below.
		View dragView = layoutInflater.inflate( R.layout.dragview, null );

		mDragLayer = (DragLayer) dragView.findViewById(R.id.drag_layer);
		mDragLayer.setLayoutParams(framelay);
		mDragLayer.setBackgroundColor(backpaint.getColor());
		mDragLayer.setDragController(dragController);
		// The drag layer is also the only drop target registered here, so dragged views are
		// dropped inside it.
		dragController.addDropTarget(mDragLayer);
		frame.addView(dragView);

		BackgroundImage = new ImageView(this);
		BackgroundImage.setLayoutParams(framelay);
		// FIT_XY stretches background and frame pictures to the whole frame whatever their aspect
		// ratio, as SaveImage does for the output.
		BackgroundImage.setScaleType(ImageView.ScaleType.FIT_XY);

		FrameImage = new ImageView(this);
		FrameImage.setLayoutParams(framelay);
		FrameImage.setScaleType(ImageView.ScaleType.FIT_XY);
		// Only the background goes in now; ScaleImage and FrameImage follow in
		// loadBMP.onPostExecute, so they come after it in child order.
		mDragLayer.addView(BackgroundImage);

		ScaleImage = new ScaleImageView(this);
		ScaleImage.setLayoutParams(framelay);
		new loadBMP().execute();
	}

	/**
	 * Measures placedText with the current size and typeface, adds 50 pixels of margin and caps
	 * the result at the drag layer's height; text 200 pixels wide in a layer 706 high gives 250.
	 */
	static public float getTextWidth() {
		Paint p = new Paint();
		Rect bounds = new Rect();
		p.setTextSize(TextSize);
		p.setTypeface(typeface);
		p.setFlags(Paint.ANTI_ALIAS_FLAG);
		p.measureText(placedText);
		p.getTextBounds(placedText, 0, placedText.length(), bounds);
		float f = bounds.width() + 50;
		if(f > mDragLayer.getHeight()) {
			f = mDragLayer.getHeight();
		}
		return f;
	}
	/**
	 * Height of the tight bounds of placedText at the current size and typeface, with no margin;
	 * an empty string gives 0.
	 */
	static public float getTextHeight() {
		Paint p = new Paint();
		Rect bounds = new Rect();
		p.setTextSize(TextSize);
		p.setTypeface(typeface);
		p.setFlags(Paint.ANTI_ALIAS_FLAG);
		p.measureText(placedText);
		p.getTextBounds(placedText, 0, placedText.length(), bounds);
		float f = bounds.height();
		return f;
	}

	/**
	 * Mirrors ScaleImageView.saveScale as a percentage, so 1.25 sets progress 125; does nothing
	 * while bildseeker is null.
	 */
	public static void setSeekerProgress() {
		if (bildseeker != null) {
			bildseeker.setProgress((int) (ScaleImageView.saveScale * 100));
		}
	}

	public void setCropedBitmap() {
	}

	/**
	 * First half of the switch to the text tools: slides Cropauswahl one own width to the left
	 * over 1000 ms, then hides it and starts steuerwechsel1_2; the delay equals the slide, so the
	 * panel disappears only once it has left.
	 */
	public void steuerwechsel1() {
		AnimationSet set1 = new AnimationSet(true);
		Animation animation1 = new AlphaAnimation(0.0f, 1.0f);
		animation1.setDuration(500);
		set1.addAnimation(animation1);
		Animation animation2 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		animation2.setDuration(1000);
		set1.addAnimation(animation2);
		LayoutAnimationController controller = new LayoutAnimationController(
				set1, 0.25f);
		Cropauswahl.startAnimation(animation2);
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				Cropauswahl.setVisibility(View.GONE);
				steuerwechsel1_2();
			}
		}, 1000);

	}

	/**
	 * Slides TextEdit in from one width to the left; after the same 1000 ms the toggle button gets
	 * the crop icon and label, and the text box opens by itself when no text is placed yet.
	 */
	public void steuerwechsel1_2() {
		AnimationSet set1 = new AnimationSet(true);
		Animation animation1 = new AlphaAnimation(0.0f, 1.0f);
		animation1.setDuration(500);
		set1.addAnimation(animation1);
		Animation animation2 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, -1,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		animation2.setDuration(1000);
		set1.addAnimation(animation2);
		LayoutAnimationController controller = new LayoutAnimationController(
				set1, 0.25f);
		TextEdit.startAnimation(animation2);
		TextEdit.setVisibility(View.VISIBLE);
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				text.setCompoundDrawablesWithIntrinsicBounds(null, drawableCrop, null, null);
				text.setText(btnCrop);
				if (placedText.equals("")) {addText();}
			}
		}, 1000);

	}

	/**
	 * Reverse of steuerwechsel1: slides TextEdit out to the left over 1000 ms, then hides it and
	 * calls steuerwechsel2_2.
	 */
	public void steuerwechsel2() {
		AnimationSet set1 = new AnimationSet(true);
		Animation animation1 = new AlphaAnimation(0.0f, 1.0f);
		animation1.setDuration(500);
		set1.addAnimation(animation1);
		Animation animation2 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		animation2.setDuration(1000);
		set1.addAnimation(animation2);
		LayoutAnimationController controller = new LayoutAnimationController(
				set1, 0.25f);
		TextEdit.startAnimation(animation2);
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				TextEdit.setVisibility(View.GONE);
				steuerwechsel2_2();
			}
		}, 1000);

	}

	/**
	 * Brings Cropauswahl back from the left and, after 1000 ms, turns the toggle button back to
	 * the text icon and label.
	 */
	public void steuerwechsel2_2() {
		AnimationSet set1 = new AnimationSet(true);
		Animation animation1 = new AlphaAnimation(0.0f, 1.0f);
		animation1.setDuration(500);
		set1.addAnimation(animation1);
		Animation animation2 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, -1,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		animation2.setDuration(1000);
		set1.addAnimation(animation2);
		LayoutAnimationController controller = new LayoutAnimationController(
				set1, 0.25f);
		Cropauswahl.startAnimation(animation2);
		Cropauswahl.setVisibility(View.VISIBLE);
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				text.setCompoundDrawablesWithIntrinsicBounds(null, drawableText, null, null);
				text.setText(btnText);
			}
		}, 1000);
	}

	private void drawMatrix() {

	}

	//BACKGROUND STUFF
	public void hintergrundbild() {
		// ScaleImage.SaveMatrix runs before leaving; a RESULT_OK under HINTERGRUND_VORLAGE sets
		// mSaveMatrix back into ScaleImage before the download starts.
		ScaleImage.SaveMatrix();
		Selnonia.Was = "ID_HINTERGRUNDBILD";
		Intent i = new Intent(this, Bild.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(i, HINTERGRUND_VORLAGE);
	}
	
	public void noVerbindung() {
		new InternetDialog(this).show();
	}

	public void Pipette() {
		ScaleImage.SaveMatrix();
		// The pipette result is read from backpaint in onActivityResult, which then recolours the
		// drag layer and refreshes Backpaint.
		Intent i = new Intent(this, Pipette.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(i, PIPETTE);
	}

	public void PipetteTextColor() {
		// The picked text colour is read from paint in onActivityResult and applied to myText.
		ScaleImage.SaveMatrix();
		Intent i = new Intent(this, PipetteColorChoice.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(i, PIPETTECOLORCHOICE);
	}

	public void bildzusatz() {
		// Saves the view matrix, then fetches the online frame categories; the gallery opens when
		// that task ends.
		ScaleImage.SaveMatrix();
		new loadRahmenKategorien().execute();
	}

	public void SpenBild() {
		// The drawing comes back as the pen cache file, which onActivityResult shows in
		// SpenImageView under SPENBILD.
		Intent i = new Intent(this, SpenBild.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(i, SPENBILD);
	}
	
	public void freespace() {
		ScaleImage.SaveMatrix();
		Intent i = new Intent(this, freespace.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(i, FREESPACE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only RESULT_OK applies anything; a RESULT_CANCELED for a known code just requests a
		// garbage collection.
		if (resultCode == RESULT_OK) {

			if (requestCode == OBJEKTEFFEKTE) {
				ScaleImage.setImageMatrix(mSaveMatrix);
				if (onlinemode) {
					httpBildpath = httpBildpath.substring(39,httpBildpath.length());
					String url = "http://www.postcards.example/vorlagen/" + Bild.VorlagenGroesse + httpBildpath;
					System.gc();
					new DownloadEffekteImageFromWeb().execute(
							url
					);
				} else {
					new ImageFromAsset().execute();
				}
			}

			if (requestCode == PIPETTE) {
				ScaleImage.setImageMatrix(mSaveMatrix);
				// CHANGE = 1 marks that the picture was edited; the colour pickers and
				// SaveEffectFromView set it the same way.
				CHANGE = 1;
				// the picked colour is also the one ende() hands back, as with the colour picker
				Backpaint = "#" + Integer.toHexString(backpaint.getColor()).substring(2);
				mDragLayer.setBackgroundColor(backpaint.getColor());
				System.gc();
			}

			if (requestCode == PIPETTECOLORCHOICE) {
				ScaleImage.setImageMatrix(mSaveMatrix);
				CHANGE = 1;
				myText.setTextColor(paint.getColor());
				System.gc();
			}

			if (requestCode == HINTERGRUND_VORLAGE) {
				ScaleImage.setImageMatrix(mSaveMatrix);
				// The picker's intent must carry a "url" extra; DownloadHintergrundImageFromWeb
				// writes that file into the background cache and shows it in BackgroundImage.
				String url = null;
				url = data.getStringExtra("url");
				System.gc();
				new DownloadHintergrundImageFromWeb().execute(
						url
				);
			}

			if (requestCode == SPENBILD) {
				// The pen overlay view is created once per editor and reused on later returns from
				// the pen screen.
				if (SpenImageView == null) {
					SpenImageView = new ImageView(this);
					SpenImageView.setLayoutParams(framelay);
					SpenImageView.setScaleType(ImageView.ScaleType.FIT_XY);
					mDragLayer.addView(SpenImageView);
				}
				// The loader shows the pen cache file, and SaveImage draws the same pen file over
				// the frame whenever it exists.
				Selnonia.myImageLoader.displayImage(Path.getSPenImageCacheFilePathForDisplay(context), SpenImageView);
				System.gc();
			}

			if (requestCode == FREESPACE) {
				//Freistellen
				System.gc();
			}

		}

		if (resultCode == RESULT_CANCELED) {
			if (requestCode == OBJEKTEFFEKTE) {System.gc();}
			if (requestCode == HINTERGRUND_VORLAGE) {System.gc();}
			if (requestCode == PIPETTE) {System.gc();}
			if (requestCode == PIPETTECOLORCHOICE) {System.gc();}
			if (requestCode == SPENBILD) {System.gc();}
			if (requestCode == FREESPACE) {System.gc();}
		}
	}

	public void choiceColor() {
		// Each colour change replaces DragActivity.paint with the picker's Paint and recolours
		// myText, so text must exist, which the text colour button checks before opening this.
		final PickerDialog d = new PickerDialog(this, new Picker.OnColorChangedListener() {
			public void colorChanged(Paint paint) {
				DragActivity.paint = paint;
				myText.setTextColor(paint.getColor());
			}
		}, paint);
		d.show();
	}

	public void choiceColorBack() {
		final PickerDialog d = new PickerDialog(this, new Picker.OnColorChangedListener() {

			@Override
			public void colorChanged(Paint paint) {
				DragActivity.backpaint = paint;
				// Integer.toHexString gives eight digits for an opaque colour, for example
				// ff336699; cutting the first two leaves the RGB part, so Backpaint becomes
				// "#336699".
				String a = Integer.toHexString(backpaint.getColor());
				Backpaint = "#"+(a.substring(2));
				mDragLayer.setBackgroundColor(backpaint.getColor());
				CHANGE = 1;
			}
		}, backpaint);
		d.show();
	}

	public void choiceFont() {
		// FontChooser is started without a request code, so nothing returns through
		// onActivityResult; the static setTypeface applies DragActivity.typeface to myText.
		Intent i = new Intent(this, FontChooser.class);
		startActivity(i);
	}
	
	private void insertFormattedText(TextView view, String text) {
		// Applies bold, grey, 80 percent, bold and 120 percent spans over fixed character ranges
		// ending at index 12, so the text must have at least 12 characters or setSpan throws.
		SpannableStringBuilder sb = new SpannableStringBuilder(text);
		sb.setSpan(bss, 0, 2, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        sb.setSpan(fcs, 2, 4, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        sb.setSpan(rszSmall, 4, 6, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        sb.setSpan(bss, 6, 8, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        sb.setSpan(rszBig, 8, 12, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        
        view.setText(sb);
	}

	private static float getDegreesFromRadians(float angle) {
		// Converts radians to degrees, for example π / 2 gives 90.
		return (float) (angle * 180.0 / Math.PI);
	}

	// Abstand zwischen den beiden ersten Fingern
	private float spacing(MotionEvent event) {
		// Needs at least two pointers in the event; fingers 30 pixels apart horizontally and 40
		// vertically give 50.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	// Mittelpunkt zwischen den beiden ersten Fingern
	private void midPoint(PointF point, MotionEvent event) {
		// For fingers at (100, 200) and (300, 400) the point becomes (200, 300).
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	// Winkel der Verbindungslinie der beiden ersten Finger in Grad
	private float rotation(MotionEvent event) {
		// atan2 of the offsets from finger 1 to finger 0, so the result lies between -180 and 180
		// degrees; finger 0 straight below finger 1 gives 90, as screen y grows downwards.
		double delta_x = (event.getX(0) - event.getX(1));
		double delta_y = (event.getY(0) - event.getY(1));
		double radians = Math.atan2(delta_y, delta_x);
		return (float) Math.toDegrees(radians);
	}
	
	int mode = NONE;
	float oldPoint = 0f;
	double arc = 0.0;
	float initDegree = 0f;
	float bmWidth, bmHeight;
	float scale;
	float factor;
	float bottom, right;
	float dpi;
	float origWidth, origHeight;
	int ObjektEffekt = 0;
	String color = "";
	int display_width;
	int display_height;
	int Textandern = 0;
	float vonRotate = 0f;
	float zuRotate = 0f;
	int RotateProgress = 0;
	InputStream is;
	int mImageOperation;
	ScaleGestureDetector mScaleDetector;
	private IBinder mWindowToken;
	
	float newW, newH, newX, newY;
	private final int[] mCoordinatesTemp = new int[2];
	int CHECK = 0;
	MyBufferGalleryAdapter myBufferGalleryAdapter;
	MyGalleryAdapter myGalleryAdapter;
	int ImageCount = 0;

	String aktivView = "";
	Drawable drawableAutocrop;
	int newT = Gravity.CENTER;
	int ColorBack = 0;
	/**
	 * Starts as DRAG, the only mode in which onLongClick does anything.
	 */
	int MODE = 1;

	/**
	 * Pass counter for makeBlur: each pass adds one and the chain continues while it is below 10,
	 * so starting from 1 there are nine passes.
	 */
	int countblur = 1;
	
	// Auswahl/Umschaltbuttons
	String btnText = "", btnCrop = "";

	PointF last = new PointF();
	PointF start = new PointF();
	float minScale = 0.25f;
	float normScale = 1f;
	float maxScale = 1.5f;
	/**
	 * Growing lists behind images_Gallery and names_Gallery; each loader task replaces both lists
	 * in onPreExecute so that a new gallery does not collect the entries of the previous one.
	 */
	private ArrayList<String> images_Gallery_list = new ArrayList<>();
	private ArrayList<String> names_Gallery_list = new ArrayList<>();

	// IDs der QuickAction-Eintraege
	private static final int ID_FARBE = 1;
	private static final int ID_HINTERGRUND = 2;
	private static final int ID_PIPETTE = 3;
	float[] m;
	static float TextTop=0f, TextLeft=0f;

	// Bildoperationen fuer den Samsung-Filter, in Reihenfolge der Effektgalerie
	private int[] imageOperationByIndex = {10, 11, 12, 13, 14, 15, 40, 41, 42, 43, 44, 45, 46, 70, 71, 72, 73, 74, 75,
			76, 100, 101, 102, 103, 104, 105, 106, 130, 131, 132, 133, 134, 135, 136};
	/**
	 * Level passed with every filterImageCopy call, for previews and the full photo alike.
	 */
	private int mImageOperationLevel = 2;
	
	public static boolean startDrag(View v) {
		// The view itself serves as drag info and is moved within mDragLayer; the method always
		// returns true, so the long click counts as handled.
		dragInfo = v;
		mDragController.startDrag(v, mDragLayer, dragInfo, DragController.DRAG_ACTION_MOVE);
		return true;
	}
	
	@Override
	public boolean onLongClick(View v) {
		trace("onLongClick in view: " + v);
		// Drags only in touch mode and only while MODE is DRAG; in every other case false is
		// returned, so the long click is not consumed.
		if (v.isInTouchMode()) {
			if (MODE == DRAG) {
				return startDrag(v);
			} else if (MODE == ZOOM) {
			} else if (MODE == CLICK) {
			}
		}
		return false;
	}
	
	/**
	 * Snapshots a view through its drawing cache: caching is forced on with a transparent cache
	 * background, the cache is built, a bitmap is created from it, and then the cache is destroyed
	 * and the view's caching flag and cache colour are restored. Returns null, after logging, when
	 * no cache could be built.
	 */
	public Bitmap getViewBitmap(View v) {
		v.clearFocus();
		v.setPressed(false);
		boolean willNotCache = v.willNotCacheDrawing();
		v.setWillNotCacheDrawing(false);
		
		// Reset the drawing cache background color to fully transparent
		// for the duration of this operation
		int color = v.getDrawingCacheBackgroundColor();
		v.setDrawingCacheBackgroundColor(0);
		// A cache built earlier with a non-transparent background is dropped so the rebuild below
		// uses the transparent one.
		if (color != 0) {
			v.destroyDrawingCache();
		}
		v.buildDrawingCache();
		Bitmap cacheBitmap = v.getDrawingCache();
		if (cacheBitmap == null) {
			Log.e(TAG, "failed getViewBitmap(" + v + ")", new RuntimeException());
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);
		
		// Restore the view
		v.destroyDrawingCache();
		v.setWillNotCacheDrawing(willNotCache);
		v.setDrawingCacheBackgroundColor(color);
		return bitmap;
	}
	//---------------------------------------------------------- TEXT
	static public void setTypeface() {
		// Applies the static typeface to myText and refreshes it; any failure, including myText
		// still being null, is only written to the log.
		if (typeface != null) {
			try {
				myText.setTypeface(typeface);
				myText.update();
			} catch (final Throwable t) {
				Textfile.logText(t.toString() + "--> DragActivity.myText (" + typeface.toString() + ")setTypeface()");
			}
		}
	}

	//---------------------------------------------------------- Textbox anzeigen:
	public void addText() {
		// Slides the text box in; with text already placed it is prefilled, Textandern is set to 1
		// and the delete action shown, otherwise the delete action stays hidden.
		DragActivity.comeIn(DragActivity.Text_Container);
		if (!placedText.equals("")) {
			textinput.setText(placedText);
			Textandern = 1;
			actionbar_text.visibleAction(TextDel);
		} else {
			actionbar_text.invisibleAction(TextDel);
		}
	}
	//---------------------------------------------------------- Bildbewegungsoptionen:
	
	public void getSeekbar(float value, int teiler, int scale, int ticks, int numRotations, final String title) {
		// Opens the wheel toolbox with a fresh Wheel each time: the previous wheel is removed, the
		// new one gets ticks and rotations from the caller and starts at value / teiler. Every
		// scroll shows the raw and the rounded value and hands both to makeChange under the given
		// title, which decides what changes.
		DragActivity.comeIn(mWheelToolbox);
		final float newvalue = value/teiler;
		if (mWheel != null) {
			mWheelToolbox.removeView(mWheel);
			mWheel = null;
		}
		mWheel = new Wheel(this, ticks, numRotations);
		mWheelToolbox.addView(mWheel);
		// The wheel is 100 pixels high and 50 pixels narrower than Selnonia.display_width, with
		// 25-pixel margins at the sides.
		LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(Selnonia.display_width - 50, 100);
		para.setMargins(25, 15, 25, 10);
		mWheel.setLayoutParams(para);
		mWheel.setWheelScaleFactor(scale);
		mWheel.setValue(newvalue, true);
		
		mWheel_title.setText(title);
		mWheel_value1.setText(Float.toString(mWheel.getValue()));
		mWheel_value2.setText(Float.toString(mWheel.getValue()));
		mWheel.setOnScrollListener(new Wheel.OnScrollListener() {
			
			@Override
			public void onScrollStarted(Wheel view, float value, int roundValue) {}
			
			@Override
			public void onScrollFinished(Wheel view, float value, int roundValue) {}
			
			@Override
			public void onScroll(Wheel view, float value, int roundValue) {
				mWheel_value1.setText(Float.toString(value));
				mWheel_value2.setText(Float.toString(roundValue));
				makeChange(title, roundValue, value);
			}
		});
	}
	@SuppressWarnings("deprecation")
	public void makeChange(String title, int roundValue, float value) {
		
		// The title from getSeekbar selects the change: Textgroesse and Textdrehen store the
		// rounded value, Bildgroesse and Bilddrehen pass both values to ScaleImage; an unknown
		// title changes nothing but still hides the progress bar.
		if (title.equals("Textgroesse")) {
			TextSize = roundValue;
			myText.setTextSize(TextSize);
			myText.update();
		}
		if (title.equals("Bildgroesse")) {
			ScaleImage.updateScale(value, roundValue);
		}
		if (title.equals("Textdrehen")) {
			degrees = roundValue;
			myText.update();
		}
		if (title.equals("Bilddrehen")) {
			ScaleImage.updateRotation(value, roundValue);
		}
		work.setVisibility(View.GONE);
	}

	public void test() {
		// Logs the size the photo would have at the current scale, computed the same way saveImage
		// computes newW and newH.
		Log.d("SCALE", Float.toString(ScaleImageView.saveScale));
		float newW = mBitmap.getWidth() * ScaleImageView.saveScale;
		float newH = mBitmap.getHeight() * ScaleImageView.saveScale;
		Log.d("NEW WIDTH",Float.toString((int) newW));
		Log.d("NEW HIGHT", Float.toString((int) newH));
	}

	public void saveImage() {

		// First step of the save chain, on the main thread: converts the on-screen text and photo
		// positions to output pixels, shows a non-cancelable dialog and starts SaveImage. The
		// chain continues with SaveImageToSD, CopySavedImage and ende, and each failing step
		// dismisses the dialog with a sorry toast.
		if (myText != null) {

			float ratio_w;
			float ratio_h;
			// Output pixels per screen pixel; with an output width of 2120 and a frame 1060 wide
			// ratio_w is 2, so a text view at left 100 lands at x 200 and a text size of 27
			// becomes 54.
			ratio_w = (float) Bild.maxImageWidth / absolute_width;
			ratio_h = (float) Bild.maxImageHeight / absolute_height;

			myTextX = myText.getLeft() * ratio_w;
			myTextY = myText.getTop() * ratio_h;

			float newTextSize = TextSize * ratio_w;

			Log.d("ratio_w",Float.toString(ratio_w));
			Log.d("ratio_h",Float.toString(ratio_h));
			Log.d("X , Y", Float.toString(myText.getLeft()) +", "+Float.toString(myText.getTop()));

			myText.setTextSize(newTextSize);
			myText.updateSave();
			// SaveImage draws the text at once, so it is laid out at its save size now rather than
			// at the next frame, which may come after the drawing
			int seite = View.MeasureSpec.makeMeasureSpec(myText.getDimensSave(), View.MeasureSpec.EXACTLY);
			myText.measure(seite, seite);
			myText.layout(myText.getLeft(), myText.getTop(), myText.getLeft() + myText.getMeasuredWidth(), myText.getTop() + myText.getMeasuredHeight());

			Log.d("X , Y", Float.toString(myTextX) +", "+Float.toString(myTextY));
		}

		// The photo position uses ScaleImage's own size as the screen unit; getTheX of 50 in a
		// view 1060 wide with an output width of 2120 gives newX 100.
		newX = ScaleImage.getTheX() * ((float) Bild.maxImageWidth / (float) ScaleImage.getWidth());
		newY = ScaleImage.getTheY() * ((float) Bild.maxImageHeight / (float) ScaleImage.getHeight());

		Log.d("newX , newY", Float.toString(newX) +", "+Float.toString(newY));

		// The output size of the photo is its bitmap size times saveScale, so 800 by 600 at scale
		// 1.5 gives 1200 by 900.
		newW = mBitmap.getWidth() * ScaleImageView.saveScale;
		newH = mBitmap.getHeight() * ScaleImageView.saveScale;
		Log.d("newW , newH", Float.toString(newW) +", "+Float.toString(newH));

		dialog = new Dialog(this, R.style.MyDialogTheme);
		dialog.setCancelable(false);
		LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.myprogressdialogsimple, (ViewGroup) findViewById(R.id.myDialogLay));
		TextView DialogTitle = (TextView) layout.findViewById(R.id.myDialogTitle);
		DialogTitle.setText(getResources().getString(R.string.Laden));
		TextView DialogText = (TextView) layout.findViewById(R.id.myDialogText);
		DialogText.setText(getResources().getString(R.string.dialog_laden));
		dialog.setContentView(layout);
		dialog.show();

		new SaveImage().execute();

	}

	/**
	 * Draws the final picture off the main thread in this layer order: background colour,
	 * background picture, photo, frame overlay, pen overlay, text. Each optional layer is drawn
	 * only while its cache file exists, every overlay is stretched to the full output size, and
	 * any failure is logged and yields null, which onPostExecute reports.
	 */
	public class SaveImage extends AsyncTask<String, Integer, Bitmap>  {

		@Override
		protected void onPreExecute () {
		}

		@Override
		protected Bitmap doInBackground(String... params) {

			Bitmap finale = null;
			Canvas canvas = null;

			try {
				// ARGB_8888 at the full output size; an OutOfMemoryError here is caught as a
				// Throwable and ends the save with null.
				finale = Bitmap.createBitmap(Bild.maxImageWidth, Bild.maxImageHeight, Config.ARGB_8888);
				canvas = new Canvas(finale);
				canvas.drawRect(0, 0,
						Bild.maxImageWidth,
						Bild.maxImageHeight,
						backpaint);

			} catch (final Throwable t) {
				Textfile.logText(t.toString() + "--> DragActivity.SaveImage.CreateAndBackground()");
				return null;
			}
			try {
				// The background picture is stretched to the whole output whatever its aspect
				// ratio.
				if (Path.HintergrundImageCacheFile(context)) {
					canvas.drawBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeStream(new FileInputStream(new File(Path.getHintergrundImageCacheFilePath(context)))),
							Bild.maxImageWidth, Bild.maxImageHeight, true), 0f, 0f, null);}
			} catch (final Throwable t) {
				Textfile.logText(t.toString() + "--> DragActivity.SaveImage.Hintergrundbild()");
				return null;
			}

			try {
				// The photo is scaled with filtering and anti-aliasing; the overlays are drawn
				// with a null paint.
				Paint paint = new Paint();
				paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
				canvas.drawBitmap(Bitmap.createScaledBitmap(mBitmap,
						(int) newW, (int) newH, true), newX, newY, paint);
			} catch (final Throwable t) {
				Textfile.logText(t.toString() + "--> DragActivity.SaveImage.mBitmap()");
				return null;
			}
			try {
				if (Path.EffekteImageCacheFile(context)) {
					canvas.drawBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeStream(new FileInputStream(new File(Path.getEffekteImageCacheFilePath(context)))),
							Bild.maxImageWidth, Bild.maxImageHeight, true), 0f, 0f, null);}
			} catch (final Throwable t) {
				Textfile.logText(t.toString() + "--> DragActivity.SaveImage.Rahmen()");
				return null;
			}
			try {
				if (Path.SPenImageCacheFile(context)) {
					canvas.drawBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeStream(new FileInputStream(new File(Path.getSPenImageCacheFilePath(context)))),
							Bild.maxImageWidth, Bild.maxImageHeight, true), 0f, 0f, null);}
			} catch (final Throwable t) {
				Textfile.logText(t.toString() + "--> DragActivity.SaveImage.SPenImage()");
				return null;
			}


			//TEXT
			try {
				if (myText != null) {
					// The text bitmap is placed at myTextX and myTextY, which saveImage computed
					// in output pixels.
					canvas.drawBitmap(myText.getBitmap(), myTextX, myTextY, null);
				}
			} catch (final Throwable t) {
				Textfile.logText(t.toString() + "--> DragActivity.SaveImage.Text()");
				finale = null;
			}

			return finale;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// On success the text view leaves the layer and myText is cleared before the file is
			// written, so from here on the text exists only inside the composed image.
			if (result != null) {
				if (myText != null) {
					myText.setDrawingCacheEnabled(false);
					mDragLayer.removeView(myText);
					myText = null;
				}

				new SaveImageToSD().execute(result);
			} else {
				dialog.dismiss();
				Selnonia.myToast(getResources().getString(R.string.sorry), 2);
			}
		}
	}

	/**
	 * Writes the composed bitmap as a PNG (the quality argument has no effect for PNG) into the
	 * front-image cache file; fehler records a failed write for onPostExecute.
	 */
	private class SaveImageToSD extends AsyncTask<Bitmap, Void, Void> {

		boolean fehler = false;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Bitmap... bitmap) {

			// The stream is closed only on the success path; any exception jumps to the catch and
			// marks the save as failed.
			try {
				FileOutputStream fos = new FileOutputStream(new File(Path.getFrontImageCacheFilePath(context)));
				bitmap[0].compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.flush();
				fos.close();
			} catch (final Throwable t) {
				Textfile.logText(t.toString() + "DragActivity.SaveImageToSD");
				fehler = true;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {

			// Success needs the write to have gone through and the front cache file to exist.
			if (!fehler && Path.FrontImageCacheFile(context)) {
				new CopySavedImage().execute();
			} else {
				dialog.dismiss();
				Selnonia.myToast(getResources().getString(R.string.sorry), 2);
			}
		}
	}

	/**
	 * Copies the front-image cache file to a new image path and hands over to ende on success.
	 */
	private class CopySavedImage extends AsyncTask<Bitmap, Void, Void> {

		boolean fehler = false;

		@Override
		protected void onPreExecute() {}

		@Override
		protected Void doInBackground(Bitmap... bitmap) {
			try {
				// A fresh target path is taken for each save, and the shared Selnonia.bildpfad is
				// updated once the copy has gone through.
				String bildpfad = Path.getNewImagePath(context);
				CopyFiles.copy(
						new File(Path.getFrontImageCacheFilePath(context)),
						new File(bildpfad),
						"Bild.CopyBildpfad");
				Selnonia.bildpfad = bildpfad;

			} catch (final Throwable t) {
				Textfile.logText(t.toString() + "--> DragActivity.Bild.Copy");
				fehler = true;
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void unused) {

			// The dialog closes in both cases; success finishes the activity through ende, failure
			// keeps the editor open with a toast.
			dialog.dismiss();
			System.gc();
			if (fehler) {
				Selnonia.myToast(getResources().getString(R.string.sorry), 2);
			} else {
				ende();
			}
		}
	}

	/**
	 * Loads the photo: writes a small JPEG thumbnail of the source file for the effect previews,
	 * loads the full bitmap through getmBitmap, works out the scale and centre for the frame, and
	 * on the main thread gives it to ScaleImage and adds ScaleImage and FrameImage to the drag
	 * layer. Each failure is logged and ends the activity with RESULT_CANCELED through abbruch.
	 */
	private class loadBMP extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute () {
			work.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(String... params) {

			try {
				// This thumbnail file is the input of every LoadEffectImages preview and of
				// getmBitmapforEffect.
				FileOutputStream fos = new FileOutputStream(new File(Path.getEffekteThumbCacheFilePath(context)));
				BitmapScaler scaler = new BitmapScaler(getmBitmapFile(), 150);
				scaler.getScaled().compress(Bitmap.CompressFormat.JPEG, 90, fos);
				fos.flush();
				fos.close();
			} catch (final Throwable t) {
				Textfile.logText(t.toString() + "-->DragActivity.SaveImageThumb");
				runOnUiThread(new Runnable() {public void run() {work.setVisibility(View.GONE);}});
				Selnonia.myToast(getResources().getString(R.string.sorry), 2);
				abbruch();
			}

			try {
				// getmBitmap picks the front-image cache or the plain cache file according to
				// Selnonia.EDITMODE.
				mBitmap = getmBitmap();
			} catch (final Throwable t) {
				Textfile.logText(t.toString() + "-->DragActivity.LoadmBitmap");
				runOnUiThread(new Runnable() {public void run() {work.setVisibility(View.GONE);}});
				Selnonia.myToast(getResources().getString(R.string.sorry), 2);
				abbruch();
			}

			if (mBitmap != null) {
				Selnonia.shareimage = 1;
				// With a frame 1060 wide and an output 2120 wide the ratio is 0.5; a photo 1000
				// pixels wide then covers 500 on screen, and startX = 530 - 250 = 280 centres it.
				view_w_in_p = (float) absolute_width / Bild.maxImageWidth;
				view_h_in_p = (float) absolute_height / Bild.maxImageHeight;
			    startX = absolute_width/2 - (mBitmap.getWidth()*view_w_in_p)/2;
				startY = absolute_height/2 - (mBitmap.getHeight()*view_h_in_p)/2;
			} else {
				runOnUiThread(new Runnable() {public void run() {work.setVisibility(View.GONE);}});
				Selnonia.myToast(getResources().getString(R.string.sorry), 2);
				abbruch();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {

			work.setVisibility(View.GONE);
			try {
				ScaleImage.setTheImageBitmap(mBitmap);
				// ScaleImage goes in before FrameImage, so the frame comes after the photo in
				// child order.
				mDragLayer.addView(ScaleImage);
				mDragLayer.addView(FrameImage);
			} catch (final Throwable t) {
				Textfile.logText(t.toString() + "--> ImageScaler.SetImage");
				work.setVisibility(View.GONE);
				Selnonia.myToast(getResources().getString(R.string.sorry), 2);
				abbruch();
			}

			hideSoftKeyboard();
		}
	}

	public void toast(String msg) {
		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
	}

	public void trace(String msg) {
		Log.d("Selnonia Front DRAG",msg);
	}

	//----------------------------------------------------------------------- DELETEN/AUFRÄUMEN
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean ret;
		// The menu key empties the image loader's disk and memory caches, then opens the freespace
		// screen.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			Selnonia.myImageLoader.clearDiscCache();
			Selnonia.myImageLoader.clearDiskCache();
			Selnonia.myImageLoader.clearMemoryCache();
			System.gc();
	
			freespace();
			ret = true;
		} else	{ret = super.onKeyUp(keyCode, event);}
		
		return ret;
	}

	/**
	 * Slides a panel up from one own height below over 250 ms; visibility is set at once, so the
	 * back key already treats the panel as open while it is still moving.
	 */
	public static void comeIn(View view) {

		AnimationSet set1 = new AnimationSet(true);

		Animation animation1 =  new AlphaAnimation( 0f, 1f );
		animation1.setDuration(250);
		set1.addAnimation( animation1 );

		Animation animation2 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 1f,  Animation.RELATIVE_TO_SELF, 0.0f);
		animation2.setDuration(250);
		set1.addAnimation( animation2);

		LayoutAnimationController controller = new LayoutAnimationController(set1, 0.25f);
		view.startAnimation(animation2);

		view.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Fades the view out over 100 ms and sets it GONE at once; for the wheel toolbox it also
	 * detaches the current wheel.
	 */
	public static void goOut(View view) {
		AnimationSet set;
		Animation ani;
		LayoutAnimationController controller;
		
		set = new AnimationSet(true);
		ani = new AlphaAnimation(1.0f, 0.0f);
		ani.setDuration(100);
		set.addAnimation(ani);
		
		controller = new LayoutAnimationController(set, 0.25f);
		view.startAnimation(ani);
		view.setVisibility(View.GONE);
		if (view == mWheelToolbox) {
			mWheelToolbox.removeView(mWheel);
		}
	}

	/**
	 * Asks before discarding: Ja ends with RESULT_CANCELED through abbruch, Nein only closes, and
	 * the neutral button is hidden.
	 */
	public void verwerfen() {
		dialog = new Dialog(this, R.style.MyDialogTheme);
		dialog.setCancelable(false);
		LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.mydialog, (ViewGroup) findViewById(R.id.myDialogLay));
		TextView DialogTitle = (TextView) layout.findViewById(R.id.myDialogTitle);
		DialogTitle.setText(getResources().getString(R.string.Bild));
		TextView DialogText = (TextView) layout.findViewById(R.id.myDialogText);
		DialogText.setText(getResources().getString(R.string.stift_bild_cancel_dialog));
		Button positiv = (Button) layout.findViewById(R.id.button1);
		Button neutral = (Button) layout.findViewById(R.id.button2);
		Button negativ = (Button) layout.findViewById(R.id.button3);
		positiv.setVisibility(View.VISIBLE);
		neutral.setVisibility(View.GONE);
		negativ.setVisibility(View.VISIBLE);
		positiv.setText(getResources().getString(R.string.Ja));
		neutral.setText("");
		negativ.setText(getResources().getString(R.string.Nein));
		dialog.setContentView(layout);
		positiv.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				abbruch();
			}
		});
		neutral.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		negativ.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		// The back key closes the innermost open panel first: from a frame list back to the
		// categories (loaded again), any other gallery (stopping the preview chain), the text box,
		// then the wheel; with nothing open it asks whether to discard the picture.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (FRAME_KATEGORIE && Gallerie_Container.getVisibility() == View.VISIBLE) {
				FRAME_KATEGORIE = false;
				goOut(Gallerie_Container);
				new loadRahmenKategorien().execute();
			} else if (!FRAME_KATEGORIE && Gallerie_Container.getVisibility() == View.VISIBLE) {
				goOut(Gallerie_Container);
				running = 0;
			} else if (Text_Container.getVisibility() == View.VISIBLE) {
				goOut(Text_Container);
			} else if (mWheelToolbox.getVisibility() == View.VISIBLE) {
				goOut(mWheelToolbox);
			} else {
				verwerfen();
			}
			ret = true;
		} else {ret = super.onKeyDown(keyCode, event);}

		return ret;
	}

	private void hideSoftKeyboard() {
		// The window token comes from the decor view, so the keyboard is hidden whichever view has
		// focus.
		InputMethodManager inputManager = (InputMethodManager) getBaseContext().getSystemService(INPUT_METHOD_SERVICE);
		if (inputManager != null) {
			inputManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
		}
	}

	@Override
	public void onDestroy() {
		// Clears the drag layer and recycles the bitmaps shown by each image layer and mBitmap, so
		// none of them may be drawn afterwards; the static view fields keep their views with the
		// drawables removed.
		mDragLayer.removeAllViews();
		if (ScaleImage != null) {
			Drawable toRecycle = ScaleImage.getDrawable();
			if (toRecycle != null && toRecycle instanceof BitmapDrawable
					&& ((BitmapDrawable) ScaleImage.getDrawable()).getBitmap() != null) {
				((BitmapDrawable) ScaleImage.getDrawable()).getBitmap().recycle();
			}
			ScaleImage.setImageDrawable(null);
		}
		if (BackgroundImage != null) {
			Drawable toRecycle = BackgroundImage.getDrawable();
			if (toRecycle != null && toRecycle instanceof BitmapDrawable
					&& ((BitmapDrawable) BackgroundImage.getDrawable()).getBitmap() != null) {
				((BitmapDrawable) BackgroundImage.getDrawable()).getBitmap().recycle();
			}
			BackgroundImage.setImageDrawable(null);
		}
		if (FrameImage != null) {
			Drawable toRecycle = FrameImage.getDrawable();
			if (toRecycle != null && toRecycle instanceof BitmapDrawable
					&& ((BitmapDrawable) FrameImage.getDrawable()).getBitmap() != null) {
				((BitmapDrawable) FrameImage.getDrawable()).getBitmap().recycle();
			}
			FrameImage.setImageDrawable(null);
		}
		if (SpenImageView != null) {
			Drawable toRecycle = SpenImageView.getDrawable();
			if (toRecycle != null && toRecycle instanceof BitmapDrawable
					&& ((BitmapDrawable) SpenImageView.getDrawable()).getBitmap() != null) {
				((BitmapDrawable) SpenImageView.getDrawable()).getBitmap().recycle();
			}
			SpenImageView.setImageDrawable(null);
		}
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}
		System.gc();
		super.onDestroy();
	}
	
	public void supportLog() {
		Intent i = new Intent(this, SupportLog.class);
		startActivity(i);
		finish();
	}

	/**
	 * Returns RESULT_OK with the current Backpaint string, such as "#336699", under the Backpaint
	 * extra; the path of the saved file is left in Selnonia.bildpfad by CopySavedImage.
	 */
	public void ende() {
		Intent i = new Intent();
		i.putExtra("Backpaint", Backpaint);
		setResult(RESULT_OK, i);
		super.finish();
	}

	/**
	 * Ends with RESULT_CANCELED and an empty intent, whatever was edited.
	 */
	public void abbruch() {
		Intent i = new Intent();
		setResult(RESULT_CANCELED, i);
		super.finish();
	}
	
	public static int getAktiv() {
		return aktiv;
	}

	/**
	 * Routes the two online actions by Connection.ConnectionStatus: "null" shows an info dialog
	 * only, "mobil" and "conmanisnull" ask before continuing, "kein3g" offers the settings screen,
	 * and any other status runs bildzusatz or hintergrundbild directly. The status is queried
	 * again for each comparison.
	 */
	private void wlan(String was) {

		if (Connection.ConnectionStatus(getApplicationContext()).equals("null")) {

			dialog = new Dialog(this, R.style.MyDialogTheme);
			dialog.setCancelable(false);

			LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.mydialog, (ViewGroup) findViewById(R.id.myDialogLay));
			TextView DialogTitle = (TextView) layout.findViewById(R.id.myDialogTitle);
			DialogTitle.setText("");
			TextView DialogText = (TextView) layout.findViewById(R.id.myDialogText);
			DialogText.setText(getResources().getString(R.string.internetverbindung));
			Button positiv = (Button) layout.findViewById(R.id.button1);
			Button neutral = (Button) layout.findViewById(R.id.button2);
			Button negativ = (Button) layout.findViewById(R.id.button3);
			positiv.setVisibility(View.VISIBLE);
			neutral.setVisibility(View.GONE);
			negativ.setVisibility(View.GONE);
			positiv.setText(getResources().getString(R.string.Ok));
			neutral.setText("");
			negativ.setText("");
			dialog.setContentView(layout);
			positiv.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			neutral.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			negativ.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();

		} else {

			if (Connection.ConnectionStatus(getApplicationContext()).equals("mobil")) {
				internetverbindung_mobil(was);
			} else if (Connection.ConnectionStatus(getApplicationContext()).equals("conmanisnull")) {
				internetverbindung_keineahnung(was);
			} else if (Connection.ConnectionStatus(getApplicationContext()).equals("kein3g")) {
				wlanbitteausschalten();
			} else {
				if (was.equals("bildzusatz")) {bildzusatz();}
				if (was.equals("hintergrundbild")) {hintergrundbild();}
			}
		}

	}
	/**
	 * Weiter opens the Settings screen; nothing is loaded from here, so the action has to be
	 * started again afterwards.
	 */
	public void wlanbitteausschalten() {

		Context mContext = this;

		dialog = new Dialog(mContext, R.style.MyDialogTheme);
		dialog.setCancelable(false);

		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.mydialog, (ViewGroup) findViewById(R.id.myDialogLay));
		TextView DialogTitle = (TextView) layout.findViewById(R.id.myDialogTitle);
		DialogTitle.setText(getResources().getString(R.string.dreigproblem_titel));
		TextView DialogText = (TextView) layout.findViewById(R.id.myDialogText);
		DialogText.setText(Html.fromHtml(getResources().getString(R.string.dreigproblem_txt)));
		Button positiv = (Button) layout.findViewById(R.id.button1);
		Button neutral = (Button) layout.findViewById(R.id.button2);
		Button negativ = (Button) layout.findViewById(R.id.button3);
		positiv.setVisibility(View.VISIBLE);
		neutral.setVisibility(View.GONE);
		negativ.setVisibility(View.VISIBLE);
		positiv.setText(getResources().getString(R.string.Weiter));
		neutral.setText("");
		negativ.setText(getResources().getString(R.string.Zuruck));
		dialog.setContentView(layout);
		positiv.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				Settings();
			}
		});
		neutral.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		negativ.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	public void Settings() {
		Intent i = new Intent(this, Settings.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}
	/**
	 * Weiter continues with the action named by was, Zuruck only closes the dialog.
	 */
	public void internetverbindung_mobil(final String was) {
		dialog = new Dialog(this, R.style.MyDialogTheme);
		dialog.setCancelable(false);
		LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.mydialog, (ViewGroup) findViewById(R.id.myDialogLay));
		TextView DialogTitle = (TextView) layout.findViewById(R.id.myDialogTitle);
		DialogTitle.setText(getResources().getString(R.string.internettext));
		TextView DialogText = (TextView) layout.findViewById(R.id.myDialogText);
		DialogText.setText(Html.fromHtml(getResources().getString(
				R.string.internetdialog)));
		Button positiv = (Button) layout.findViewById(R.id.button1);
		Button neutral = (Button) layout.findViewById(R.id.button2);
		Button negativ = (Button) layout.findViewById(R.id.button3);
		positiv.setVisibility(View.VISIBLE);
		neutral.setVisibility(View.GONE);
		negativ.setVisibility(View.VISIBLE);
		positiv.setText(getResources().getString(R.string.Weiter));
		neutral.setText("");
		negativ.setText(getResources().getString(R.string.Zuruck));
		dialog.setContentView(layout);
		positiv.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				if (was.equals("bildzusatz")) {bildzusatz();}
				if (was.equals("hintergrundbild")) {hintergrundbild();}
			}
		});
		neutral.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		negativ.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	/**
	 * Same question as internetverbindung_mobil with the text for an unknown connection state;
	 * Weiter continues with the action named by was.
	 */
	public void internetverbindung_keineahnung(final String was) {
		dialog = new Dialog(this, R.style.MyDialogTheme);
		dialog.setCancelable(false);
		LayoutInflater inflater = (LayoutInflater) getApplicationContext()
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.mydialog,
				(ViewGroup) findViewById(R.id.myDialogLay));
		TextView DialogTitle = (TextView) layout
				.findViewById(R.id.myDialogTitle);
		DialogTitle.setText(getResources().getString(R.string.internettext));
		TextView DialogText = (TextView) layout.findViewById(R.id.myDialogText);
		DialogText.setText(Html.fromHtml(getResources().getString(
				R.string.internetchecknull)));
		Button positiv = (Button) layout.findViewById(R.id.button1);
		Button neutral = (Button) layout.findViewById(R.id.button2);
		Button negativ = (Button) layout.findViewById(R.id.button3);
		positiv.setVisibility(View.VISIBLE);
		neutral.setVisibility(View.GONE);
		negativ.setVisibility(View.VISIBLE);
		positiv.setText(getResources().getString(R.string.Weiter));
		neutral.setText("");
		negativ.setText(getResources().getString(R.string.Zuruck));
		dialog.setContentView(layout);
		positiv.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				if (was.equals("bildzusatz")) {bildzusatz();}
				if (was.equals("hintergrundbild")) {hintergrundbild();}
			}
		});
		neutral.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		negativ.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	/**
	 * Cancelable question: Speichern starts SaveImage directly, Loeschen ends with RESULT_CANCELED
	 * through abbruch.
	 */
	public void speichernoderwas() {
		dialog = new Dialog(this, R.style.MyDialogTheme);
		dialog.setCancelable(true);
		LayoutInflater inflater = (LayoutInflater) getApplicationContext()
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.mydialog,
				(ViewGroup) findViewById(R.id.myDialogLay));
		TextView DialogTitle = (TextView) layout
				.findViewById(R.id.myDialogTitle);
		DialogTitle.setText(getResources().getString(
				R.string.Bildbearbeitung));
		TextView DialogText = (TextView) layout.findViewById(R.id.myDialogText);
		DialogText.setText(Html.fromHtml(getResources().getString(
				R.string.stift_bild_dialog)));
		Button positiv = (Button) layout.findViewById(R.id.button1);
		Button neutral = (Button) layout.findViewById(R.id.button2);
		Button negativ = (Button) layout.findViewById(R.id.button3);
		positiv.setVisibility(View.VISIBLE);
		neutral.setVisibility(View.GONE);
		negativ.setVisibility(View.VISIBLE);
		positiv.setText(getResources().getString(R.string.Speichern));
		neutral.setText("");
		negativ.setText(getResources().getString(R.string.Loeschen));
		dialog.setContentView(layout);
		positiv.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				new SaveImage().execute();
			}
		});
		neutral.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		negativ.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				abbruch();
			}
		});
		dialog.show();
	}

	//GALLERY STUFF
	
	public void initObjectGallery() {
		// Asset frame gallery: a tap copies the named asset into the effect cache file through
		// ImageFromAsset and shows the delete action, which is hidden again if starting the task
		// throws.
		DragActivity.comeIn(Gallerie_Container);
		gallery = (Gallery) findViewById(R.id.gallery);
		myGalleryAdapter = new MyGalleryAdapter(this, R.layout.gallery_item, images_Gallery, names_Gallery, true, false);
		gallery.setAdapter(myGalleryAdapter);

		gallery.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Selnonia.googleEvent("Asset-Rahmen", names_Gallery[position], "Rahmen");
				actionbar_gallery.visibleAction(RahmenDel);
				try {
					new ImageFromAsset().execute(names_Gallery[position]);
				} catch (final Throwable t) {
					Textfile.logText(t.toString() + "--> ImageScaler.ScaleFrameImageFromAsset");
					actionbar_gallery.invisibleAction(RahmenDel);
				}
			}
		});
	}
	private class initFrameKategorieGalleryAsset extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute () {
			images_Gallery_list = new ArrayList<>();
			names_Gallery_list = new ArrayList<>();

			dialog = new Dialog(DragActivity.this, R.style.MyDialogTheme);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.myprogressdialog, (ViewGroup) findViewById(R.id.myDialogLay));
			TextView DialogTitle = (TextView) layout.findViewById(R.id.myDialogTitle);
			DialogTitle.setText(getResources().getString(R.string.Rahmen));
			TextView DialogText = (TextView) layout.findViewById(R.id.myDialogText);
			dialog.setContentView(layout);
			dialog.show();
		}
		@Override
		protected Void doInBackground(String... params) {
			ArrayList<HashMap<String, String>> mylist = new ArrayList<>();

			String assetfolder = "frames";
			try {
				String[] fileNames = getAssets().list(assetfolder);
				for (int i = 0; i < fileNames.length; i++) {
					HashMap<String, String> map = new HashMap<>();
					map.put("name", assetfolder + "/" + fileNames[i]);
					map.put("bildpfad", "assets://" + assetfolder + "/" + fileNames[i]);

					mylist.add(map);
					String name = map.get("name");
					getVorlagenId(name);

					String bild = map.get("bildpfad");
					getVorlagenBilder(bild);
				}
			} catch (final Throwable t) {
				Textfile.logText(t.toString() + "--> Async loadRahmenFromAsset()");
			}
			return null;
		}
		public void getVorlagenBilder(String strings) {
			images_Gallery_list.add(strings);
			// Each add copies the whole list into a new array, so after every item both arrays are
			// complete and equally long, as both helpers run once per item.
			images_Gallery = new String[images_Gallery_list.size()];
			images_Gallery = images_Gallery_list.toArray(images_Gallery);
		}
		public void getVorlagenId(String strings) {
			names_Gallery_list.add(strings);
			names_Gallery = new String[names_Gallery_list.size()];
			names_Gallery = names_Gallery_list.toArray(names_Gallery);
		}
		@Override
		protected void onPostExecute(Void unused) {
			dialog.dismiss();
			initObjectGallery();
		}
	}

	// Zuerst wird die Liste der Kategorien geladen, nach Anklicken einer Kategorie werden deren Rahmen geladen
	public static boolean FRAME_KATEGORIE = false;

	/**
	 * Fetches the frame categories as JSON for Selnonia.lang and fills names with the category
	 * names and images with their picture paths; a missing or malformed reply is only logged.
	 */
	private class loadRahmenKategorien extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute () {
			images_Gallery_list = new ArrayList<>();
			names_Gallery_list = new ArrayList<>();
			dialog = new Dialog(DragActivity.this, R.style.MyDialogTheme);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.myprogressdialog, (ViewGroup) findViewById(R.id.myDialogLay));
			TextView DialogTitle = (TextView) layout.findViewById(R.id.myDialogTitle);
			DialogTitle.setText(getResources().getString(R.string.Rahmen));
			TextView DialogText = (TextView) layout.findViewById(R.id.myDialogText);
			dialog.setContentView(layout);
			dialog.show();
		}

		@Override
		protected Void doInBackground (String... kategorie) {

			ArrayList<HashMap<String, String>> mylist = new ArrayList<>();
			HashMap<String, String> map;

			JSONObject json = JSONfunctions
					.getJSONfromURL("http://www.postcards.example/whitelable/partner/rahmen-android.php?typ=ukat&lang="+Selnonia.lang);

			try {
				// Locate the array name in the JSON
				JSONArray inhalt = json.getJSONArray("unterkategorien");

				// The JSON keys unterkat and bild must be present in every entry, otherwise
				// getString throws and the loop stops at that entry.
				for (int i = 0; i < inhalt.length(); i++) {
					map = new HashMap<>();
					JSONObject e = inhalt.getJSONObject(i);
					map.put("id", String.valueOf(i));
					map.put("_id", e.getString("unterkat"));
					map.put("bildpfad", e.getString("bild"));

					// Set the JSON Objects into the array
					mylist.add(map);

					String id = map.get("_id");
					String bild = map.get("bildpfad");
					// Effekt-Kategorien werden nicht als Rahmen angeboten
					if (!id.equals("Effekte") && !id.equals("Effects")) {
						getVorlagenId(id);
						getVorlagenBilder(bild);
					}
				}
			} catch (final Throwable t) {
				Textfile.logText(t.toString() + "--> Async loadRahmenKategorien()");
			}

			return null;
		}
		public void getVorlagenBilder(String strings) {
			images_Gallery_list.add(strings);
			images_Gallery = new String[images_Gallery_list.size()];
			images_Gallery = images_Gallery_list.toArray(images_Gallery);
		}
		public void getVorlagenId(String strings) {
			names_Gallery_list.add(strings);
			names_Gallery = new String[names_Gallery_list.size()];
			names_Gallery = names_Gallery_list.toArray(names_Gallery);
		}

		@Override
		protected void onPostExecute(Void unused) {
			dialog.dismiss();
			initFrameKategorieGallery();
		}
	}


	public void initFrameKategorieGallery() {
		// Category gallery: a tap closes it, sets FRAME_KATEGORIE so the back key returns to the
		// categories, and loads the frames of the tapped category by its name.
		DragActivity.comeIn(Gallerie_Container);
		gallery = (Gallery) findViewById(R.id.gallery);
		myGalleryAdapter = new MyGalleryAdapter(this, R.layout.gallery_item,
				images_Gallery, names_Gallery, true, true);
		gallery.setAdapter(myGalleryAdapter);
		gallery.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

				DragActivity.goOut(Gallerie_Container);
				FRAME_KATEGORIE = true;
				new loadRahmen().execute(names_Gallery[position]);
			}
		});

		work.setVisibility(View.GONE);
	}

	/**
	 * Fetches the frames of one category as the JSON array vorlagen, filling names with the ids
	 * and images with the picture paths; Mode keeps the category for the dialog title and for
	 * initFrameGallery.
	 */
	private class loadRahmen extends AsyncTask<String, Void, Void> {

		String Mode = "";
		TextView DialogTitle;

		@Override
		protected void onPreExecute () {

			images_Gallery_list = new ArrayList<>();
			names_Gallery_list = new ArrayList<>();

			dialog = new Dialog(DragActivity.this, R.style.MyDialogTheme);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.myprogressdialog, (ViewGroup) findViewById(R.id.myDialogLay));
			DialogTitle = (TextView) layout.findViewById(R.id.myDialogTitle);
			DialogTitle.setText(getResources().getString(R.string.Rahmen));
			TextView DialogText = (TextView) layout.findViewById(R.id.myDialogText);
			dialog.setContentView(layout);
			dialog.show();

		}

		@Override
		protected Void doInBackground (String... kategorie) {


			Selnonia.googleEvent("Rahmen Kategorie", kategorie[0], "Kategorieauswahl");

			Mode = kategorie[0];
			if (Mode.equals("Effekte") || Mode.equals("Effects")) {DialogTitle.setText(getResources().getString(R.string.Effekte));}

			ArrayList<HashMap<String, String>> mylist = new ArrayList<>();
			HashMap<String, String> map;

			JSONObject json = JSONfunctions
					.getJSONfromURL("http://www.postcards.example/whitelable/partner/vorlagen-android.php?typ=vorlagen" + "&ukat="+kategorie[0]+"&lang="+Selnonia.lang);

			try {
				JSONArray inhalt = json.getJSONArray("vorlagen");

				for (int i = 0; i < inhalt.length(); i++) {
					map = new HashMap<>();
					JSONObject e = inhalt.getJSONObject(i);
					map.put("id", String.valueOf(i));
					map.put("_id", e.getString("id"));
					map.put("bildpfad", e.getString("bildpfad"));

					// Set the JSON Objects into the array
					mylist.add(map);

					String id = map.get("_id");
					getVorlagenId(id);
					String bild = map.get("bildpfad");
					getVorlagenBilder(bild);
				}
			} catch (final Throwable t) {
				Textfile.logText(t.toString() + "--> Async loadRahmen() MODE: " + Mode);
			}

			return null;
		}
		public void getVorlagenBilder(String strings) {
			images_Gallery_list.add(strings);
			images_Gallery = new String[images_Gallery_list.size()];
			images_Gallery = images_Gallery_list.toArray(images_Gallery);
		}
		public void getVorlagenId(String strings) {
			names_Gallery_list.add(strings);
			names_Gallery = new String[names_Gallery_list.size()];
			names_Gallery = names_Gallery_list.toArray(names_Gallery);
		}
		@Override
		protected void onPostExecute(Void unused) {
			dialog.dismiss();
			initFrameGallery(Mode);
		}
	}

	public void initFrameGallery(String Mode) {
		// Frame gallery: a tap downloads the chosen frame into the effect cache file and shows the
		// delete action.
		DragActivity.comeIn(Gallerie_Container);

		if (Mode.equals("Effekte") || Mode.equals("Effects")) {
		}
		gallery = (Gallery) findViewById(R.id.gallery);
		myGalleryAdapter = new MyGalleryAdapter(this, R.layout.gallery_item, images_Gallery, names_Gallery, true, false);
		gallery.setAdapter(myGalleryAdapter);

		gallery.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				String httpBildpath = images_Gallery[position];
				// Only the file name after the last "/" is joined to the base URL and the size folder.
				httpBildpath = httpBildpath.substring(httpBildpath.lastIndexOf("/") + 1);
				String url = "http://www.postcards.example/vorlagen/" + Bild.VorlagenGroesse + httpBildpath;
				Selnonia.googleEvent("Rahmen Name", httpBildpath, "Rahmen");
				new DownloadEffekteImageFromWeb().execute(
						url
				);
				actionbar_gallery.visibleAction(RahmenDel);
			}
		});
		work.setVisibility(View.GONE);
	}

	/**
	 * Streams a frame from a URL into the effect cache file in 1 KB blocks while reporting percent
	 * progress, then clears the loader and shows the file in FrameImage with the low-quality
	 * display options.
	 */
	private class DownloadEffekteImageFromWeb extends AsyncTask<String, Integer, String> {

		TextView Info;
		public ProgressBar pd;

		@Override
		protected void onPreExecute() {
			dialog = new Dialog(DragActivity.this, R.style.MyDialogTheme);
			dialog.setCancelable(false);
			LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.myprogressdialog, (ViewGroup) findViewById(R.id.myDialogLay));
			TextView DialogTitle = (TextView) layout.findViewById(R.id.myDialogTitle);
			DialogTitle.setText(getResources().getString(R.string.Laden));
			TextView DialogText = (TextView) layout.findViewById(R.id.myDialogText);
			DialogText.setText(getResources().getString(R.string.dialog_laden));
			Info = (TextView) layout.findViewById(R.id.ProgressInfo);
			pd = (ProgressBar) layout.findViewById(R.id.MyProgressBar);
			dialog.setContentView(layout);
			dialog.show();

			pd.setIndeterminate(false);
			pd.setMax(100);
		}

		@Override
		protected String doInBackground(String... aurl) {
			int count, lenghtOfFile;
			byte data[]; 
			long total;
			InputStream input = null; 
			OutputStream output = null;
			try {
				// The old frame file is deleted before the download, so a stale frame is not shown
				// in place of the new one. If the download throws, the partly written file is
				// deleted too and onPostExecute reports the error.
				if (Path.EffekteImageCacheFile(context)) {
					new File(Path.getEffekteImageCacheFilePath(context)).delete();
				}

				URL url = new URL(aurl[0]);
				URLConnection conexion = url.openConnection();
				conexion.setReadTimeout(60000);
				conexion.connect();
				
				lenghtOfFile = conexion.getContentLength(); 
				
				input = new BufferedInputStream(url.openStream());
				output = new FileOutputStream(new File(Path.getEffekteImageCacheFilePath(context)));

				data = new byte[1024];

				total = 0;

				while ((count = input.read(data)) != -1) {
					total += count;
					// Percent of the announced Content-Length, for example 512 of 2048 bytes gives
					// 25.
					publishProgress((int) ((float) total / lenghtOfFile * 100));
					output.write(data, 0, count);
				}
				output.flush();
				output.close();
				input.close();
			} catch (Exception e) {
				Textfile.logText(e.toString() + "--> DragActivity.DownloadEffekteImageFromWeb");
				try {if (output != null) output.close(); if (input != null) input.close();} catch (Exception e2) {}
				new File(Path.getEffekteImageCacheFilePath(context)).delete();
				return "fehler";
			}
			return null;
		}
		/**
		 * Float.toString(25) gives 25.0; the .0 is cut off so the label reads 25 %.
		 */
		protected void onProgressUpdate(Integer... progress) {
			pd.setProgress(progress[0]);
			String a = Float.toString(progress[0]);
			if (a.endsWith(".0")) {a=a.substring(0, a.length()-2);}
			Info.setText(a+" %");
		}

		@Override
		protected void onPostExecute(String fehler) {
			dialog.dismiss();
			// A non-null result is the error marker returned by doInBackground.
			if (fehler != null) {Selnonia.myToast(getResources().getString(R.string.sorry), 2);}

			try
			{
				Selnonia.clearImageLoader();
				Selnonia.myImageLoader.displayImage(Path.getEffekteImageCacheFilePathForDisplay(context), FrameImage, Selnonia.myOptions_low);
			} catch (final Throwable t) {
				Textfile.logText(t.toString() + "--> ImageScaler.ScaleFrameImage");
			}
		}
	}

	/**
	 * Same download for the background picture into the background cache file, shown in
	 * BackgroundImage; SaveImage stretches that file over the whole output.
	 */
	private class DownloadHintergrundImageFromWeb extends AsyncTask<String, Integer, String> {
		
		TextView Info;
		public ProgressBar pd;

		@Override
		protected void onPreExecute() {
			dialog = new Dialog(DragActivity.this, R.style.MyDialogTheme);
			dialog.setCancelable(false);
			LayoutInflater inflater = (LayoutInflater) getApplicationContext()
					.getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.myprogressdialog,
					(ViewGroup) findViewById(R.id.myDialogLay));
			TextView DialogTitle = (TextView) layout
					.findViewById(R.id.myDialogTitle);
			DialogTitle.setText(getResources().getString(R.string.Laden));
			TextView DialogText = (TextView) layout
					.findViewById(R.id.myDialogText);
			DialogText.setText(getResources().getString(
					R.string.dialog_laden));
			Info = (TextView) layout.findViewById(R.id.ProgressInfo);
			pd = (ProgressBar) layout.findViewById(R.id.MyProgressBar);
			dialog.setContentView(layout);
			dialog.show();

			pd.setIndeterminate(false);
			pd.setMax(100);
		}

		@Override
		protected String doInBackground(String... aurl) {
			int count, lenghtOfFile;
			byte data[]; 
			long total;
			InputStream input = null; 
			OutputStream output = null;
			try {
				if (Path.HintergrundImageCacheFile(context)) {
					new File(Path.getHintergrundImageCacheFilePath(context)).delete();
				}

				URL url = new URL(aurl[0]);
				URLConnection conexion = url.openConnection();
				conexion.setReadTimeout(60000);
				conexion.connect();

				lenghtOfFile = conexion.getContentLength(); 
				
				input = new BufferedInputStream(url.openStream());
				output = new FileOutputStream(new File(Path.getHintergrundImageCacheFilePath(context)));

				data = new byte[1024];

				total = 0;

				while ((count = input.read(data)) != -1) {
					total += count;
					publishProgress((int) ((float) total / lenghtOfFile * 100));
					output.write(data, 0, count);
				}

				output.flush();
				output.close();
				input.close();
			} catch (Exception e) {
				Textfile.logText(e.toString() + "--> DragActivity.DownloadHintergrundImageFromWeb");
				try {if (output != null) output.close(); if (input != null) input.close();} catch (Exception e2) {}
				new File(Path.getHintergrundImageCacheFilePath(context)).delete();
				return "fehler";
			}
			return null;
		}

		protected void onProgressUpdate(Integer... progress) {
			pd.setProgress(progress[0]);
			String a = Float.toString(progress[0]);
			if (a.endsWith(".0")) {a = a.substring(0, a.length()-2);}
			Info.setText(a + " %");
		}

		@Override
		protected void onPostExecute(String fehler) {
			dialog.dismiss();
			if (fehler != null) {Selnonia.myToast(getResources().getString(R.string.sorry), 2);}
			try
			{
				Selnonia.clearImageLoader();
				Selnonia.myImageLoader.displayImage(Path.getHintergrundImageCacheFilePathForDisplay(context), BackgroundImage, Selnonia.myOptions_low);
			} catch (final Throwable t) {
				Textfile.logText(t.toString() + "--> ImageScaler.ScaleBackgroundImage");
			}
		}
	}

	/**
	 * Reports flings of more than 120 pixels at over 200 pixels per second with a toast naming the
	 * direction; horizontal moves are tested first, so a diagonal fling counts as horizontal when
	 * both qualify.
	 */
	private class GestureListener extends GestureDetector.SimpleOnGestureListener {

		private final int SWIPE_MIN_DISTANCE;
		private final int SWIPE_THRESHOLD_VELOCITY;

		private GestureListener() {
			SWIPE_MIN_DISTANCE = 120;
			SWIPE_THRESHOLD_VELOCITY = 200;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				Toast.makeText(getApplicationContext(), "rechts nach links", Toast.LENGTH_SHORT).show();
				return true;
			} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				Toast.makeText(getApplicationContext(), "links nach rechts", Toast.LENGTH_SHORT).show();
				return true;
			} else if (e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
				Toast.makeText(getApplicationContext(), "unten nach oben", Toast.LENGTH_SHORT).show();
				return true;
			} else if (e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
				Toast.makeText(getApplicationContext(), "oben nach unten", Toast.LENGTH_SHORT).show();
				return true;
			}
			return false;
		}
	}

	/**
	 * Copies one asset, named by the first parameter, into the effect cache file and shows it in
	 * FrameImage; copy failures are only logged, and the display step runs in any case.
	 */
	private class ImageFromAsset extends AsyncTask<String, Integer, String> {

		public ProgressBar pd;
		TextView Info;

		@Override
		protected void onPreExecute() {
			dialog = new Dialog(DragActivity.this, R.style.MyDialogTheme);
			dialog.setCancelable(false);
			LayoutInflater inflater = (LayoutInflater) getApplicationContext()
					.getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.myprogressdialog,
					(ViewGroup) findViewById(R.id.myDialogLay));
			TextView DialogTitle = (TextView) layout
					.findViewById(R.id.myDialogTitle);
			DialogTitle.setText(getResources().getString(R.string.Laden));
			TextView DialogText = (TextView) layout
					.findViewById(R.id.myDialogText);
			DialogText.setText(getResources().getString(
					R.string.dialog_laden));
			Info = (TextView) layout.findViewById(R.id.ProgressInfo);
			pd = (ProgressBar) layout.findViewById(R.id.MyProgressBar);
			dialog.setContentView(layout);
			dialog.show();

			pd.setIndeterminate(false);
			pd.setMax(100);
		}

		@Override
		protected String doInBackground(String... aurl) {

			try {
				if (Path.EffekteImageCacheFile(context)) {
					new File(Path.getEffekteImageCacheFilePath(context)).delete();
				}

				// The old frame file is deleted above before the copy, as in
				// DownloadEffekteImageFromWeb.
				Utils.CopyStream(context.getAssets().open(aurl[0]),
						new FileOutputStream(new File(Path.getEffekteImageCacheFilePath(context))));
			} catch (final Throwable t) {
				Textfile.logText(t.toString() + "--> ImageScaler.CopyFrameImage");
			}

			return null;
		}

		@Override
		protected void onPostExecute(String unused) {
			dialog.dismiss();
			Selnonia.clearImageLoader();
			Selnonia.myImageLoader.displayImage(Path.getEffekteImageCacheFilePathForDisplay(context), FrameImage, Selnonia.myOptions_low);
		}
	}

	/**
	 * Fits the photo's longer side to 150 and doubles both sides: a 600 by 400 bitmap gives ratio
	 * 4, 150 by 100, and params of 300 by 200, centred with 25-pixel margins.
	 */
	public static RelativeLayout.LayoutParams getImageParams() {
		RelativeLayout.LayoutParams layoutparams;

		float newH, newW, ratio;   
		float width = mBitmap.getWidth();
		float height = mBitmap.getHeight();

		// When width equals height the else branch runs, so a square bitmap gives 300 by 300.
		if(width > height) {
			newW = 150;
			ratio = width/newW;
			newH = height/ratio;

		} else {
			newH = 150;
			ratio = height/newH;
			newW = width/ratio;
		}   
		layoutparams = new RelativeLayout.LayoutParams((int) newW*2, (int) newH*2);
		layoutparams.addRule(RelativeLayout.CENTER_IN_PARENT);
		layoutparams.setMargins(25,25,25,0);
		return layoutparams;
	}
	//GALLERY STUFF

	public void initEffectsGallery() {
		// Loads the string arrays, opens an empty buffered gallery and starts LoadEffectImages,
		// which adds one preview per run. Taps are refused with a toast until fertisch is true;
		// then the position sets EffectID and mImageOperation, and anwenden asks for confirmation.
		imageOperationByName = getResources().getStringArray(R.array.imageOperationByName);
		imageFiter = getResources().getStringArray(R.array.imageFilter);

		DragActivity.comeIn(Gallerie_Container);
		gallery = (Gallery) findViewById(R.id.gallery);
		myBufferGalleryAdapter = new MyBufferGalleryAdapter(this,R.layout.gallery_item, false, true);
		gallery.setAdapter(myBufferGalleryAdapter);

		gallery.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				if (fertisch) {
					EffectID = position+1;
					// Position p matches preview p on both paths: imageOperationByIndex[p] where
					// SamsungCheck.isSamsung() is true, branch p + 1 otherwise, because run 0
					// publishes nothing there.
					mImageOperation = imageOperationByIndex[position];
					anwenden();
				} else  {
					Selnonia.myToast(getResources().getString(R.string.moment), 1);
				}
			}
		});
		work.setVisibility(View.VISIBLE);
		new LoadEffectImages().execute();
	}

	/**
	 * False only from the effects button until the first LoadEffectImages run has ended.
	 */
	public boolean fertisch = true;

	// Laedt pro Durchlauf ein Vorschaubild fuer den Effekt Nummer "Effekte" und startet sich bis zum letzten Effekt neu
	private class LoadEffectImages extends AsyncTask<Object, LoadedImage, Object> {

		@Override
		protected void onPreExecute () {
			Selnonia.clearImageLoader();
		}

		@Override
		protected Object doInBackground(Object... params) {
			try {
				if (SamsungCheck.isSamsung()) {
					// Here the preview is filtered with imageOperationByIndex[Effekte], so Effekte
					// must stay below its 34 entries, which the limit in onPostExecute keeps.
					publishProgress(new LoadedImage(SPenImageFilter.filterImageCopy(Selnonia.myImageLoader.loadImageSync(Path.getEffekteThumbCacheFilePathForDisplay(context), Selnonia.myOptions_low), imageOperationByIndex[Effekte], mImageOperationLevel)));
				} else {
					// Otherwise only Effekte 1 to 22 publish a preview, each with the same filter
					// and arguments as the matching EffectID branch in SaveEffectFromView.
					if (Effekte == 1) {publishProgress(new LoadedImage(BitmapFilter.changeStyle(Selnonia.myImageLoader.loadImageSync(Path.getEffekteThumbCacheFilePathForDisplay(context), Selnonia.myOptions_low), 1)));}
					if (Effekte == 2) {publishProgress(new LoadedImage(BitmapFilter.changeStyle(Selnonia.myImageLoader.loadImageSync(Path.getEffekteThumbCacheFilePathForDisplay(context), Selnonia.myOptions_low), 10)));}
					if (Effekte == 3) {publishProgress(new LoadedImage(BitmapFilter.changeStyle(Selnonia.myImageLoader.loadImageSync(Path.getEffekteThumbCacheFilePathForDisplay(context), Selnonia.myOptions_low), 13)));}
					if (Effekte == 4) {publishProgress(new LoadedImage(BitmapFilter.changeStyle(Selnonia.myImageLoader.loadImageSync(Path.getEffekteThumbCacheFilePathForDisplay(context), Selnonia.myOptions_low), 12)));}
					if (Effekte == 5) {publishProgress(new LoadedImage(BitmapFilter.changeStyle(Selnonia.myImageLoader.loadImageSync(Path.getEffekteThumbCacheFilePathForDisplay(context), Selnonia.myOptions_low), 5)));}
					if (Effekte == 6) {publishProgress(new LoadedImage(BitmapFilter.changeStyle(Selnonia.myImageLoader.loadImageSync(Path.getEffekteThumbCacheFilePathForDisplay(context), Selnonia.myOptions_low), 7)));}
					if (Effekte == 7) {publishProgress(new LoadedImage(BitmapFilter.changeStyle(Selnonia.myImageLoader.loadImageSync(Path.getEffekteThumbCacheFilePathForDisplay(context), Selnonia.myOptions_low), 4)));}
					if (Effekte == 8) {publishProgress(new LoadedImage(BitmapFilter.changeStyle(Selnonia.myImageLoader.loadImageSync(Path.getEffekteThumbCacheFilePathForDisplay(context), Selnonia.myOptions_low), 2)));}
					if (Effekte == 9) {publishProgress(new LoadedImage(BitmapFilter.changeStyle(Selnonia.myImageLoader.loadImageSync(Path.getEffekteThumbCacheFilePathForDisplay(context), Selnonia.myOptions_low), 3)));}
					if (Effekte == 10) {publishProgress(new LoadedImage(BitmapFilter.changeStyle(Selnonia.myImageLoader.loadImageSync(Path.getEffekteThumbCacheFilePathForDisplay(context), Selnonia.myOptions_low), 6)));}
					if (Effekte == 11) {publishProgress(new LoadedImage(BitmapFilter.changeStyle(Selnonia.myImageLoader.loadImageSync(Path.getEffekteThumbCacheFilePathForDisplay(context), Selnonia.myOptions_low), 8)));}
					if (Effekte == 12) {publishProgress(new LoadedImage(BitmapFilter.changeStyle(Selnonia.myImageLoader.loadImageSync(Path.getEffekteThumbCacheFilePathForDisplay(context), Selnonia.myOptions_low), 9)));}
					if (Effekte == 13) {publishProgress(new LoadedImage(BitmapFilter.changeStyle(Selnonia.myImageLoader.loadImageSync(Path.getEffekteThumbCacheFilePathForDisplay(context), Selnonia.myOptions_low), 11)));}
					if (Effekte == 14) {publishProgress(new LoadedImage(BildEffekte.createSepiaToningEffect(Selnonia.myImageLoader.loadImageSync(Path.getEffekteThumbCacheFilePathForDisplay(context), Selnonia.myOptions_low), 50, 0.75, 0.30, 0.06)));}
					if (Effekte == 15) {publishProgress(new LoadedImage(BildEffekte.doGamma(Selnonia.myImageLoader.loadImageSync(Path.getEffekteThumbCacheFilePathForDisplay(context), Selnonia.myOptions_low), 1.8, 1.8, 1.8)));}
					if (Effekte == 16) {publishProgress(new LoadedImage(BildEffekte.doGamma(Selnonia.myImageLoader.loadImageSync(Path.getEffekteThumbCacheFilePathForDisplay(context), Selnonia.myOptions_low), 0.6, 0.6, 0.6)));}
					if (Effekte == 17) {publishProgress(new LoadedImage(BildEffekte.doColorFilter(Selnonia.myImageLoader.loadImageSync(Path.getEffekteThumbCacheFilePathForDisplay(context), Selnonia.myOptions_low), 75.0, 75.0, 75.0)));}
					if (Effekte == 18) {publishProgress(new LoadedImage(BildEffekte.boost(Selnonia.myImageLoader.loadImageSync(Path.getEffekteThumbCacheFilePathForDisplay(context), Selnonia.myOptions_low), 1, 2f)));}
					if (Effekte == 19) {publishProgress(new LoadedImage(BildEffekte.boost(Selnonia.myImageLoader.loadImageSync(Path.getEffekteThumbCacheFilePathForDisplay(context), Selnonia.myOptions_low), 2, 2f)));}
					if (Effekte == 20) {publishProgress(new LoadedImage(BildEffekte.boost(Selnonia.myImageLoader.loadImageSync(Path.getEffekteThumbCacheFilePathForDisplay(context), Selnonia.myOptions_low), 3, 2f)));}
					if (Effekte == 21) {publishProgress(new LoadedImage(BildEffekte.tintImage(Selnonia.myImageLoader.loadImageSync(Path.getEffekteThumbCacheFilePathForDisplay(context), Selnonia.myOptions_low), 50)));}
					if (Effekte == 22) {publishProgress(new LoadedImage(BildEffekte.tintImage(Selnonia.myImageLoader.loadImageSync(Path.getEffekteThumbCacheFilePathForDisplay(context), Selnonia.myOptions_low), 100)));}

				}

				// This advances to the next thumbnail even when no branch matched. When a filter
				// threw, the catch advances it, so the chain does not retry the same thumbnail.
				Effekte++;
			} catch (final Throwable t) {
				Textfile.logText(t.toString() + "--> ListEffekt.LoadImages");
				Effekte++;
			}

			return null;
		}

		@Override
		public void onProgressUpdate(LoadedImage... value) 
		{
			// Previews arriving after running has dropped to 0 are thrown away.
			if (running == 1) {
				addImage(value);
			}
		}

		@Override
		protected void onPostExecute (Object result) {
			// Restarts itself while running is 1 and Effekte is below the limit: 34 runs where
			// SamsungCheck.isSamsung() is true (one per operation), 23 otherwise (runs 0 to 22).
			// At the end, or once running is 0, the counters are reset for the next opening.
			if (running == 1) {
				int max;
				if (SamsungCheck.isSamsung()) {
					max = 34;
				} else {
					max = 23;
				}
				if (Effekte < max) {
					new LoadEffectImages().execute();
				} else {
					work.setVisibility(View.GONE);
					Effekte = 0;
					running = 0;
				}
			} else {
				work.setVisibility(View.GONE);
				Effekte = 0;
				running = 0;
			}
			fertisch = true;
		}
	}

	/**
	 * Appends each preview to the buffered adapter and refreshes the gallery after each one.
	 */
	private void addImage(LoadedImage... value) 
	{
		for (LoadedImage image : value) 
		{
			myBufferGalleryAdapter.addPhoto(image);
			myBufferGalleryAdapter.notifyDataSetChanged();
		}
	}
	/**
	 * Carries one preview bitmap from doInBackground to onProgressUpdate.
	 */
	public static class LoadedImage {
		Bitmap mBitmap;

		LoadedImage(Bitmap bitmap) {
			mBitmap = bitmap;
		}

		public Bitmap getBitmap() {
			return mBitmap;
		}
	}
	//FILTER

	private class SaveEffectFromView extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() {
			// Stops the preview chain before the full photo is filtered.
			running = 0;
			dialog = new Dialog(DragActivity.this, R.style.MyDialogTheme);
			dialog.setCancelable(false);
			LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.myprogressdialogsimple, (ViewGroup) findViewById(R.id.myDialogLay));
			TextView DialogTitle = (TextView) layout.findViewById(R.id.myDialogTitle);
			DialogTitle.setText(getResources().getString(R.string.Effekte));
			TextView DialogText = (TextView) layout.findViewById(R.id.myDialogText);
			DialogText.setText(getResources().getString(R.string.effekte_dialog));
			dialog.setContentView(layout);
			dialog.show();
		}
		@Override
		protected Void doInBackground(String... params) {
			try {
				// The full photo is filtered like its preview: with mImageOperation on this path,
				// by the EffectID branch otherwise; the result replaces mBitmap.
				if (SamsungCheck.isSamsung()) {
					mBitmap = SPenImageFilter.filterImageCopy(mBitmap, mImageOperation, mImageOperationLevel);
				} else {
					if (EffectID == 1) {mBitmap = BitmapFilter.changeStyle(mBitmap, 1);}
					if (EffectID == 2) {mBitmap = BitmapFilter.changeStyle(mBitmap, 10);}
					if (EffectID == 3) {mBitmap = BitmapFilter.changeStyle(mBitmap, 13);}
					if (EffectID == 4) {mBitmap = BitmapFilter.changeStyle(mBitmap, 12);}
					if (EffectID == 5) {mBitmap = BitmapFilter.changeStyle(mBitmap, 5);}
					if (EffectID == 6) {mBitmap = BitmapFilter.changeStyle(mBitmap, 7);}
					if (EffectID == 7) {mBitmap = BitmapFilter.changeStyle(mBitmap, 4);}
					if (EffectID == 8) {mBitmap = BitmapFilter.changeStyle(mBitmap, 2);}
					if (EffectID == 9) {mBitmap = BitmapFilter.changeStyle(mBitmap, 3);}
					if (EffectID == 10) {mBitmap = BitmapFilter.changeStyle(mBitmap, 6);}
					if (EffectID == 11) {mBitmap = BitmapFilter.changeStyle(mBitmap, 8);}
					if (EffectID == 12) {mBitmap = BitmapFilter.changeStyle(mBitmap, 9);}
					if (EffectID == 13) {mBitmap = BitmapFilter.changeStyle(mBitmap, 11);}
					if (EffectID == 14) {mBitmap = BildEffekte.createSepiaToningEffect(mBitmap, 50, 0.75, 0.30, 0.06);}
					if (EffectID == 15) {mBitmap = BildEffekte.doGamma(mBitmap, 1.8, 1.8, 1.8);}
					if (EffectID == 16) {mBitmap = BildEffekte.doGamma(mBitmap, 0.6, 0.6, 0.6);}
					if (EffectID == 17) {mBitmap = BildEffekte.doColorFilter(mBitmap, 75.0, 75.0, 75.0);}
					if (EffectID == 18) {mBitmap = BildEffekte.boost(mBitmap, 1, 2f);}
					if (EffectID == 19) {mBitmap = BildEffekte.boost(mBitmap, 2, 2f);}
					if (EffectID == 20) {mBitmap = BildEffekte.boost(mBitmap, 3, 2f);}
					if (EffectID == 21) {mBitmap = BildEffekte.tintImage(mBitmap, 50);}
					if (EffectID == 22) {mBitmap = BildEffekte.tintImage(mBitmap, 100);}
				}
				System.gc();
			} catch (final Throwable t) {
				Textfile.logText(t.toString() + "--> ImageFilter.SaveImageEffekt");
				Selnonia.myToast(getResources().getString(R.string.sorry), 2);
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void unused) {
			// On failure mBitmap keeps its previous value and is shown as before; undo leaves the
			// bar either way.
			dialog.dismiss();
			CHANGE = 1;
			ScaleImage.setTheImageBitmap(mBitmap);
			actionbar_gallery.removeAction(EffectUndo);
			System.gc();
		}
	}

	public Bitmap getmBitmapforEffect() {
		Selnonia.clearImageLoader();
		return Selnonia.myImageLoader.loadImageSync(Path.getEffekteThumbCacheFilePathForDisplay(context), Selnonia.myOptions_low);
	}

	/**
	 * Decodes a file at the largest power-of-two reduction that keeps both sides at least size; a
	 * 1000 by 800 file with size 150 halves twice to 250 by 200, so it decodes at sample size 4. A
	 * missing file gives null.
	 */
	public Bitmap getBitmap(File f, int size) {  
		Bitmap b = null;  
		try {  
			BitmapFactory.Options o = new BitmapFactory.Options();  
			o.inJustDecodeBounds = true;

			BitmapFactory.decodeStream(new FileInputStream(f), null, o);  

			int REQUIRED_SIZE = size;  
			int width_tmp = o.outWidth;  
			int height_tmp = o.outHeight;  
			int scale = 1;  
			// Halving stops as soon as either side would drop below the required size.
			while (true) {  
				if (width_tmp / 2 >= REQUIRED_SIZE && height_tmp / 2 >= REQUIRED_SIZE) {  
					width_tmp /= 2;  
					height_tmp /= 2;  
					scale *= 2;  
				} else {  
					break;  
				}  
			}  

			BitmapFactory.Options o2 = new BitmapFactory.Options();  
			o2.inSampleSize = scale;  
			b = BitmapFactory.decodeStream(new FileInputStream(f), null, o2);
		} catch (FileNotFoundException e) {}  

		return b;
	}

	/**
	 * Asks before applying the tapped effect; Ja closes the gallery and starts SaveEffectFromView,
	 * Nein only closes the dialog.
	 */
	public void anwenden() {
		dialog = new Dialog(DragActivity.this, R.style.MyDialogTheme);
		dialog.setCancelable(false);
		LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.mydialog, (ViewGroup) findViewById(R.id.myDialogLay));
		TextView DialogTitle = (TextView) layout.findViewById(R.id.myDialogTitle);
		DialogTitle.setText(getResources().getString(R.string.Effekte));
		TextView DialogText = (TextView) layout.findViewById(R.id.myDialogText);
		DialogText.setText(getResources().getString(R.string.effekte_anwenden));
		Button positiv = (Button) layout.findViewById(R.id.button1);
		Button neutral = (Button) layout.findViewById(R.id.button2);
		Button negativ = (Button) layout.findViewById(R.id.button3);
		positiv.setVisibility(View.VISIBLE);
		neutral.setVisibility(View.GONE);
		negativ.setVisibility(View.VISIBLE);
		positiv.setText(getResources().getString(R.string.Ja));
		neutral.setText("");
		negativ.setText(getResources().getString(R.string.Nein));
		dialog.setContentView(layout);
		positiv.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				if (Gallerie_Container.getVisibility() == View.VISIBLE) {goOut(Gallerie_Container);}
				new SaveEffectFromView().execute();

			}
		});
		neutral.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		negativ.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	/**
	 * In edit mode the front-image cache, which SaveImageToSD writes, is the source; otherwise the
	 * plain cache file.
	 */
	public String getmBitmapPfad() {
		return Selnonia.EDITMODE
				? Path.getFrontImageCacheFilePathForDisplay(context)
				: Path.getCacheFilePathForDisplay(context);
	}
	/**
	 * Loads the full-size photo with the high-quality options from the same file getmBitmapPfad
	 * names.
	 */
	public Bitmap getmBitmap() {
		return Selnonia.EDITMODE
				? Selnonia.myImageLoader.loadImageSync(Path.getFrontImageCacheFilePathForDisplay(context), Selnonia.myOptions_high)
				: Selnonia.myImageLoader.loadImageSync(Path.getCacheFilePathForDisplay(context), Selnonia.myOptions_high);
	}
	/**
	 * File form of the same source, used by loadBMP to write the preview thumbnail.
	 */
	public File getmBitmapFile() {
		return Selnonia.EDITMODE
				? new File(Path.getFrontImageCacheFilePath(context))
				: new File(Path.getCacheFilePath(context));
	}
	// Wendet den Weichzeichner wiederholt an, bis countblur 10 erreicht
	private class makeBlur extends AsyncTask<String, Void, Void> {
		@Override
		protected void onPreExecute () {}
		@Override
		protected Void doInBackground(String... params) {
			try {
				// Each pass calls BitmapUtils.processingBitmap_Blur and counts up; a failure is
				// logged and the chain still goes on in onPostExecute.
				BitmapUtils.processingBitmap_Blur();
				countblur++;
				System.gc();
			} catch (final Throwable t) {
				Textfile.logText(t.toString() + "DragActivity.makeBlur");
			}
			return null;
        }
		protected void onPostExecute(Void unused) {
			// Repeats while countblur is below 10; from 1 that is nine passes, after which the
			// photo is shown again and the blur dialog closes.
			if (countblur<10) {
				new makeBlur().execute();
			} else {
				ScaleImage.setTheImageBitmap(mBitmap);
				dialog_blur.dismiss();

			}
		}
	}

	/**
	 * Writes ScaleImage's matrix thumbnail as a JPEG at quality 75 to the pen background file off
	 * the main thread, then opens the pen screen; a failed write is only logged and the screen
	 * opens anyway.
	 */
	private class SaveImageFuerSpenBild extends AsyncTask<String, Void, Void> {
		@Override
		protected void onPreExecute() {
			dialog = new Dialog(DragActivity.this, R.style.MyDialogTheme);
			dialog.setCancelable(false);
			LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.myprogressdialogsimple, (ViewGroup) findViewById(R.id.myDialogLay));
			TextView DialogTitle = (TextView) layout.findViewById(R.id.myDialogTitle);
			DialogTitle.setText(getResources().getString(R.string.Bild));
			TextView DialogText = (TextView) layout.findViewById(R.id.myDialogText);
			DialogText.setText(getResources().getString(R.string.vorbereitung));
			dialog.setContentView(layout);
			dialog.show();
			if (SpenImageView != null) {
				// The pen overlay is cleared (on the main thread, as it is a view) before the pen
				// screen opens; its new content is loaded on return.
				SpenImageView.setImageBitmap(null);
				System.gc();
			}
		}
		@Override
		protected Void doInBackground(String... params) {
			try {
				FileOutputStream fos = new FileOutputStream(new File(Path.getSPenBackgroundImageCacheFilePath(context)));
				ScaleImage.getMatrixThumb().compress(Bitmap.CompressFormat.JPEG, 75, fos);
				fos.flush();
				fos.close();
			} catch (final Throwable t) {
				Textfile.logText(t.toString() + "DragActivity.SaveImageThumbForSPen");
			}
			
			return null;
		}
		@Override
		protected void onPostExecute(Void unused) {
			dialog.dismiss();
			SpenBild();
		}
	}
}
