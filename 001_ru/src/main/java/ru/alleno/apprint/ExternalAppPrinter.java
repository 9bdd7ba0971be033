/*
 * Turns print data into page files and hands them to an installed printing app or to a share
 * intent. print dispatches on PrintersType. The text and image modes strip tags and split the data
 * into pages on form feeds. Each page is registered with the media gallery and written
 * asynchronously, as text or as a rendered bitmap, and showAppChooser then lists the collected
 * URIs. HTML mode delegates to HTMLExternalAppPrinter, which renders the page and later calls
 * showAppChooser on this same instance. The bitmap size is the target DPI times the A4 size in
 * inches, swapped by orientation.
 */
package ru.alleno.apprint;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import me.drakeet.support.toast.ToastCompat;

import ru.alleno.FileSystem.DictHelper;
import ru.alleno.apprint.utils.ApplicationChooserAdapter;
import ru.alleno.apprint.utils.AsyncSaveImageFile;
import ru.alleno.apprint.utils.AsyncSaveTextFile;
import ru.alleno.apprint.utils.CustomDialog;
import ru.alleno.apprint.utils.FileMediaGallery;
import ru.alleno.apprint.utils.PrinterApp;

public class ExternalAppPrinter
{

	/**
	 * Selects which of the three output paths print takes.
	 */
	enum PrintersType
	{
		t_PrintAsFile,
		t_PrintAsImage,
		t_PrintAsHTML
	}

	private static final String TAG = "agentp2_ExtPrinter";
	/**
	 * Pixels taken off the text size on each fitting attempt in createImage.
	 */
	private final float SIZE_SCALE_STEP = 1;

	private Context _context;

	/**
	 * Folder chosen by makePath; makeFile uses it before Android N, and it is also passed to the
	 * HTML printer and the chooser dialog.
	 */
	private String  _filePath;
	private int     _bitmapWidth;
	private int     _bitmapHeight;
	private int     _targetImageDpi;
	private int     _orientation;
	private String  _encodingType;
	public  boolean printAsOldAPI;

	/**
	 * Orientation 0 gives a portrait A4 page and any other value swaps the sides; at 100 dpi that
	 * is 830 by 1170 pixels, truncated by the int cast.
	 */
	ExternalAppPrinter(Context context, String encoding, int targetImageDpi, int orientation, boolean asOldAPI, String filePath)
	{
		_encodingType = encoding;
		_targetImageDpi = targetImageDpi;
		_context = context;
		_filePath = makePath(filePath);
		_orientation = orientation;
		printAsOldAPI = asOldAPI;

		if (_orientation == 0)
		{
			_bitmapWidth = (int) (_targetImageDpi * 8.3);
			_bitmapHeight = (int) (_targetImageDpi * 11.7);

		}
		else
		{
			_bitmapWidth = (int) (_targetImageDpi * 11.7);
			_bitmapHeight = (int) (_targetImageDpi * 8.3);
		}
	}

	/**
	 * Returns whatever the chosen path reports; HTML mode always reports true because its
	 * rendering and file writing finish later, after user confirmation.
	 */
	public boolean print(PrintersType printerType, String data)
	{
		boolean result = false;

		switch (printerType)
		{
			case t_PrintAsFile:
				result = printToExternalApp(data);
				break;
			case t_PrintAsImage:
				result = printToExternalAppAsImage(data);
				break;
			case t_PrintAsHTML:
				result = printToExternalAppAsHTML(data);
				break;
		}

		return result;
	}

	/**
	 * An empty filePath selects the dated default folder under Pictures/AlleNoPrint, e.g.
	 * ".../AlleNoPrint/2024-03-05"; MONTH is zero-based, hence the +1. A folder that cannot be
	 * created is only logged, and the path is still returned.
	 */
	private String makePath(String filePath)
	{

		Calendar                      timestamp = Calendar.getInstance();
		timestamp.setTimeInMillis(System.currentTimeMillis());
		File   fileFolder = null;
		String dateTime   = String.format(java.util.Locale.US, "%04d-%02d-%02d", timestamp.get(Calendar.YEAR), timestamp.get(Calendar.MONTH) + 1,
				timestamp.get(Calendar.DAY_OF_MONTH));
		String path = "";
		if (!"".equals(filePath))
		{
			path = String.format(java.util.Locale.US, "%s", filePath);
		}
		else
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
			{
				path = String.format(java.util.Locale.US, "%s/%s/%s", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "AlleNoPrint", dateTime);
			}
			else
			{
				path = String.format(java.util.Locale.US, "%s/%s/%s", Environment.getExternalStorageDirectory().getAbsolutePath(), "Pictures/AlleNoPrint", dateTime);
			}
		}


		fileFolder = new File(path);
		if (!fileFolder.exists())
		{
			boolean isFolderCreated = fileFolder.mkdirs();
			{
				if (!isFolderCreated)
				{
					Log.e("agentp2_print", "An error occurred while creating the print file folder");
				}
			}
		}
		return fileFolder.getAbsolutePath();
	}

	/**
	 * Any extension other than "txt" becomes "jpg"; the name is built from the time of day and the
	 * page counter, so 14:05:09 and page 2 give "14_05_09_printPage_2.jpg". From Android N the
	 * app-specific Pictures folder is used instead of _filePath. An existing file with that name
	 * is deleted so the caller gets a fresh path; a failed delete is only logged.
	 */
	private File makeFile(Calendar timestamp, int pageCounter, String fileExtension)
	{
		java.io.File file;
		String       fileName;
		final String extensionTxt = "txt";
		final String jpegExt      = "jpg";
		if (!fileExtension.equals(extensionTxt))
		{
			fileExtension = jpegExt;
		}
		fileName = String.format(java.util.Locale.US, "%02d_%02d_%02d_printPage_%d.%s", timestamp.get(Calendar.HOUR_OF_DAY), timestamp.get(Calendar.MINUTE), timestamp.get(Calendar.SECOND),
				pageCounter,
				fileExtension);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
		{
			file = new File(_context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), fileName);
		}
		else
		{
			file = new File(_filePath, fileName);
		}
		if (file.exists())
		{
			boolean isFileDeleted = file.delete();
			{
				if (!isFileDeleted)
				{
					Log.e("agentp2_print", "An error occurred while deleting the print file");
				}
			}
		}

		return file;
	}

	/**
	 * Only the b, i and u tags are removed; other markup stays. The text stays Unicode: it is
	 * encoded once, in _encodingType, when the page file is written. Any failure yields an empty
	 * string rather than an exception.
	 */
	private String removeTags(String currentData)
	{
		String result;
		try
		{
			StringBuilder pureData = new StringBuilder(currentData);
			ru.alleno.apprint.ApPrint.replaceAll(pureData, "<b>", "");
			ru.alleno.apprint.ApPrint.replaceAll(pureData, "</b>", "");
			ru.alleno.apprint.ApPrint.replaceAll(pureData, "<i>", "");
			ru.alleno.apprint.ApPrint.replaceAll(pureData, "</i>", "");
			ru.alleno.apprint.ApPrint.replaceAll(pureData, "<u>", "");
			ru.alleno.apprint.ApPrint.replaceAll(pureData, "</u>", "");
			result = pureData.toString();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			result = "";
		}
		return result;
	}

	private Bitmap createImage(String pageData)
	{
		// Row numbers start at 1 because drawText takes the baseline, so the first line sits one
		// text height below the top.
		int rowNumber = 1;
		Paint painter = new Paint();
        painter.setTypeface(Typeface.MONOSPACE);
		painter.setAntiAlias(true);
		painter.setColor(Color.BLACK);
		painter.setTextSize(50f);
		Bitmap pageBitmap = Bitmap.createBitmap(_bitmapWidth, _bitmapHeight, Bitmap.Config.ARGB_8888);

		pageBitmap.setDensity(_targetImageDpi);
		pageBitmap.eraseColor(Color.WHITE);

		Canvas canvas = new Canvas(pageBitmap);

		// Split page into lines
		String[] stringsImageData            = pageData.split("\r\n");
		int      maxStringDataLength         = 0;
		// определяем длину самой длинной строки
		for (String lineImage : stringsImageData)
		{
			if (lineImage.length() > maxStringDataLength)
			{
				maxStringDataLength = lineImage.length();
			}
		}

		// Формируем максимально возможную строку для данного размера буффера
		char[] maxPossibleString = new char[maxStringDataLength];
		Arrays.fill(maxPossibleString, '_');


		float expectedTextSize = painter.getTextSize();
		float widthRequired    = painter.measureText(new String(maxPossibleString));

		// Проверяем влезет ли эта строка тля нашего размера
		while (widthRequired > _bitmapWidth)
		{
			expectedTextSize -= SIZE_SCALE_STEP;
			painter.setTextSize(expectedTextSize);
			widthRequired = painter.measureText(new String(maxPossibleString));
		}

		// Push image to Bitmap
		for (String lineImage : stringsImageData)
		{
			// The baseline of row n is n times the fitted text size, so rows are spaced exactly
			// one text height apart.
			canvas.drawText(lineImage, 0, rowNumber * painter.getTextSize(), painter);
			rowNumber++;
		}
		canvas.drawBitmap(pageBitmap, _bitmapWidth, _bitmapHeight, painter);

		return pageBitmap;
	}

	/**
	 * A single timestamp is shared by the whole job, so all its pages carry the same time prefix
	 * and differ only in the counter 0, 1, 2 and so on. Each page's gallery URI is obtained first
	 * and then filled by an async save task. An OutOfMemoryError shows a dialog and returns false;
	 * any other exception also returns false, and in both cases no chooser is shown.
	 */
	private boolean printToExternalApp(String pageData, String extension)
	{
		boolean result = true;
		try
		{
			java.util.ArrayList<Uri> arrayContents = new java.util.ArrayList<Uri>();
			String                   stripedData   = removeTags(pageData);
			// String.split drops trailing empty strings, so "a\fb" gives two pages while "a\f"
			// gives one.
			String[]                 pages         = stripedData.split("\f");
			int                      pageCounter   = 0;
			Calendar                 timestamp     = Calendar.getInstance();

			for (String page : pages)
			{
				Uri uri = FileMediaGallery.addFileToGallery(_context, timestamp, pageCounter++, extension);
				arrayContents.add(uri);
				if (extension.equals("txt"))
				{
					AsyncSaveTextFile asyncSaveTextFile = new AsyncSaveTextFile(_context, page, uri, _encodingType);
					asyncSaveTextFile.execute();
				}
				else
				{
					Bitmap             bitmap         = createImage(page);
					AsyncSaveImageFile asyncSaveImage = new AsyncSaveImageFile(_context, bitmap, uri);
					asyncSaveImage.execute();
					bitmap.recycle();
				}

			}
			// Passing null as the web view hides the system-print entry in the chooser.
			showAppChooser(arrayContents, null);
		}
		catch (java.lang.OutOfMemoryError oOME)
		{
			oOME.printStackTrace();
			AlertDialog.Builder builder = new AlertDialog.Builder(_context);
			builder.setMessage(DictHelper.GetStringByResId(_context, R.string.outOfMemory_message))
					.setTitle(DictHelper.GetStringByResId(_context, R.string.outOfMemory_title))
					.setPositiveButton(DictHelper.GetStringByResId(_context, R.string.button_OK), new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							dialog.dismiss();
						}
					});
			// Create the AlertDialog
			AlertDialog dialog = builder.create();
			dialog.show();
			result = false;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			result = false;
		}

		return result;
	}

	private boolean printToExternalApp(String pageData)
	{
		return printToExternalApp(pageData,"txt");
	}

	private boolean printToExternalAppAsImage(String pageData)
	{
		return printToExternalApp(pageData,"jpg");
	}

	private boolean printToExternalAppAsHTML(String pageData)
	{
			HTMLExternalAppPrinter htmlFilePrinter = new HTMLExternalAppPrinter(_context, _filePath, pageData, _targetImageDpi, _encodingType);
			htmlFilePrinter.print(this);

		return true;
	}

	void printDataFromFile(final List<File> pages, CustomWebView webViewContent)
	{
		java.util.ArrayList<Uri> arrayContents = new java.util.ArrayList<Uri>();

		for (java.io.File file : pages)
		{

			Uri uri = Uri.parse(String.format(java.util.Locale.US, "%s%s", "file://", file));
			if (uri != null)
			{
				arrayContents.add(uri);
			}
		}
		if (arrayContents.size() > 0)
		{
			// ожидается получение приложения, с которого будет производиться печать
			showAppChooser(arrayContents, webViewContent);
		}
		else
		{
			ToastCompat toast = ToastCompat.makeText(_context, DictHelper.GetStringByResId(_context, R.string.no_documents_for_printing), Toast.LENGTH_LONG);
			toast.show();
		}
	}

	/**
	 * The MIME type is taken from the first URI only, so the list must not be empty and is assumed
	 * to hold a single type; every URI goes into EXTRA_STREAM.
	 */
	public void sharePrints(java.util.ArrayList<Uri> arrayContents)
	{
		Intent shareToneIntent = new Intent("android.intent.action.SEND_MULTIPLE");
		shareToneIntent.putExtra("android.intent.extra.SUBJECT", "Here are some files");
		shareToneIntent.setType(GetMimeType(arrayContents.get(0)));
		shareToneIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, arrayContents);
		_context.startActivity(shareToneIntent);
	}

	/**
	 * Content URIs ask the ContentResolver for their type, while other URIs are looked up by
	 * extension, so ".../printPage_0.jpg" gives "image/jpeg". The result can be null when neither
	 * lookup knows the type.
	 */
	private String GetMimeType(Uri uri)
	{
		String mimeType;
		if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme()))
		{
			ContentResolver cr = _context.getContentResolver();
			mimeType = cr.getType(uri);
		}
		else
		{
			String fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
			mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.toLowerCase());
		}
		return mimeType;
	}

	/**
	 * The app list is filled only when PrinterApp finds installed printing apps. Tapping one
	 * passes every URI to its onClck and closes the dialog, while the share button is always wired
	 * and leaves the dialog open. The system-print row is shown only when a web view is given.
	 */
	public void showAppChooser(final java.util.ArrayList<Uri> arrayContents, final CustomWebView webViewContent)
	{
		final List<PrinterApp> installedPrinterApps = PrinterApp.getInstalledPrintAppsList(_context);

		final CustomDialog dialog = new CustomDialog(_context);
		dialog.setFilePath(_filePath);
		dialog.setContentView(R.layout.application_chooser);
		if (installedPrinterApps.size() > 0)
		{
			ListView applicationsList = (ListView) dialog.findViewById(R.id.app_chooser_list);
			// обработчик нажатия
			applicationsList.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					installedPrinterApps.get(position).onClck(arrayContents);
					dialog.dismiss();
				}
			});
			ApplicationChooserAdapter adapter = new ApplicationChooserAdapter(_context, R.layout.app_chooser_list_item,
					installedPrinterApps);
			applicationsList.setAdapter(adapter);
		}
		// кнопка отправки файлов в другие приложения
		TextView shareBtn = (TextView) dialog.findViewById(R.id.share);
		shareBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				sharePrints(arrayContents);
			}
		});

		if (webViewContent != null)
		{
			TextView tView;
			tView = (TextView) dialog.findViewById(R.id.high_api_text);
			java.lang.String text = DictHelper.GetStringByResId(_context, R.string.app_chooser_android_printer_text);
			tView.setText(text);
			LinearLayout highAPILayout;

			highAPILayout = (LinearLayout) dialog.findViewById(R.id.app_chooser_high_api);
			highAPILayout.setVisibility(View.VISIBLE);
			highAPILayout.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					highAPIPrint(_context, webViewContent);
					dialog.dismiss();
				}
			});
		}
		dialog.show();
	}

	/**
	 * On API 21 and above the adapter is created with the job name. The job name also serves as
	 * the id and label of the custom resolution and media size. The media size passes A4 height as
	 * width and A4 width as height, so it describes a landscape A4 sheet. Monochrome output is
	 * requested with 25-mil minimum margins on each side.
	 */
	@SuppressLint("NewApi")
	private void highAPIPrint(Context context, CustomWebView webViewContent)
	{
		PrintManager      printManager       = (PrintManager) context.getSystemService(Context.PRINT_SERVICE);
		PrintDocumentAdapter         printAdapter;
		String                    jobName = PrinterApp.getJobName();
		if (Build.VERSION.SDK_INT >= 21)
		{
			printAdapter = webViewContent.createPrintDocumentAdapter(jobName);
		}
		else
		{
			printAdapter = webViewContent.createPrintDocumentAdapter();
		}

		PrintAttributes.Builder builder = new PrintAttributes.Builder()
				.setColorMode(PrintAttributes.COLOR_MODE_MONOCHROME)
				.setResolution(new PrintAttributes.Resolution(jobName, jobName, _targetImageDpi, _targetImageDpi))
				.setMinMargins(new PrintAttributes.Margins(25, 25, 25, 25))
				.setMediaSize(new PrintAttributes.MediaSize(jobName, jobName, PrintAttributes.MediaSize.ISO_A4.getHeightMils(), PrintAttributes.MediaSize.ISO_A4.getWidthMils()));
		if (null != printManager)
		{
			printManager.print(jobName, printAdapter, builder.build());
		}

	}

	/**
	 * Reads the MediaStore DATA column of the first matching row; loadInBackground runs the query
	 * synchronously on the calling thread.
	 */
	private String getRealPathFromURI(Uri contentUri)
	{
		String[]  proj      = {MediaStore.Images.Media.DATA};
		CursorLoader loader = new CursorLoader(_context, contentUri, proj, null, null, null);
		Cursor cursor      = loader.loadInBackground();
		int    column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		String result = cursor.getString(column_index);
		cursor.close();
		return result;
	}
}
