/*
 * Renders HTML in a web view, shows it in a full-screen preview dialog once rendering is done, and
 * on confirmation slices the rendered page into A4-sized JPEG pages registered with the media
 * gallery. The constructor builds the dialog and the HTMLPrintView. print stores the owning
 * ExternalAppPrinter and starts rendering, and onRendered shows the preview. ConfirmationClick
 * then lays out the view, writes the pages and calls the owner's showAppChooser with their URIs,
 * so print must run before confirmation. Cancel and back only dismiss the preview.
 */
package ru.alleno.apprint;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import java.util.ArrayList;
import java.util.Calendar;

import ru.alleno.FileSystem.DictHelper;
import ru.alleno.apprint.utils.AsyncSaveImageFile;
import ru.alleno.apprint.utils.FileMediaGallery;
import ru.alleno.apprint.utils.HTMLPrintView;

@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
class HTMLExternalAppPrinter
{


	private HTMLPrintView     _htmlPrintView;
	private CustomWebView     _renderedView;
	private Context _context;
	private String  _filePath;
	private String  _encodingType;
	private int     _targetImageDpi;
	private int     _bitmapHeight;
	private int     _bitmapWidth;
	private ExternalAppPrinter _externalAppPrinter;
	private String             _data;

	private java.util.ArrayList<Uri> _arrayContents = new java.util.ArrayList<Uri>();
	private Dialog _dialog;

	HTMLExternalAppPrinter(Context context, String filePath, String data, int targetImageDpi, String encoding)
	{
		_context = context;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			// Must happen before the dialog inflates its web view, because whole-document drawing
			// has to be enabled before any WebView is created; without it only the visible part
			// would be drawn.
			WebView.enableSlowWholeDocumentDraw();
		}

		// Back closes the preview through hidePreview, and the search key is ignored.
		_dialog = new Dialog(context, android.R.style.Theme_Light_NoTitleBar)
		{
			@Override
			public boolean onSearchRequested()
			{
				return false;
			}

			@Override
			public void onBackPressed()
			{
				hidePreview();
			}
		};


		_dialog.setContentView(R.layout.page_preview_window);
		Button buttonConfirm = (Button) _dialog.findViewById(R.id.preview_confirm_button);
		buttonConfirm.setText(DictHelper.GetStringByResId(context, R.string.confirm_button_text));
		buttonConfirm.setOnClickListener(new ConfirmationClick());

		Button buttonCancel = (Button) _dialog.findViewById(R.id.preview_cancel_button);
		buttonCancel.setText(DictHelper.GetStringByResId(context, R.string.cancel_button_text));
		buttonCancel.setOnClickListener(new CancellationClick());

		_renderedView = (CustomWebView) _dialog.findViewById(R.id.preview_view);
		// The preview appears only after HTMLPrintView reports that rendering is complete.
		_htmlPrintView = new HTMLPrintView(context, _renderedView)
		{
			@Override
			public void onRendered()
			{
				_dialog.show();
			}
		};

		_filePath = filePath;
		_data = data;
		_targetImageDpi = targetImageDpi;
		_encodingType = encoding;
		// Always portrait here; at 100 dpi that is 830 by 1170 pixels.
		_bitmapWidth = (int) (_targetImageDpi * 8.3);
		_bitmapHeight = (int) (_targetImageDpi * 11.7);

	}

	public void print(ExternalAppPrinter externalAppPrinter)
	{
		_externalAppPrinter = externalAppPrinter;
		Calendar timestamp = Calendar.getInstance();
		timestamp.setTimeInMillis(System.currentTimeMillis());

		_htmlPrintView.print(_data, _encodingType);
	}

	// прячет preview
	private void hidePreview()
	{
		if (_dialog != null)
		{
			_dialog.dismiss();
		}
	}

	// Генерация файла для печати
	private void printHtmlToFile()
	{
		try
		{
			java.util.ArrayList<Uri> arrayContents = new java.util.ArrayList<Uri>();
			_arrayContents = new java.util.ArrayList<Uri>();
			Bitmap bitmapToSave = null;
			Canvas canvas = null;

			// Rounds up, so a scroll range of 2500 with a page height of 1170 gives 2.14, which
			// becomes 3 pages.
			int pagesCount = (int) Math.ceil((double) _renderedView.getVerticalScrollRange() / _bitmapHeight);
			_renderedView.setDrawingCacheEnabled(false);

			Calendar timestamp = Calendar.getInstance();

			bitmapToSave = Bitmap.createBitmap(_bitmapWidth, _bitmapHeight, Bitmap.Config.RGB_565);

			Log.i("agentp2_print", "DPI = " + _targetImageDpi);
			Log.i("agentp2_print", "Render Horizontal = " + _renderedView.getHorizontalScrollRange() + " Render Vertical = " + _renderedView.getVerticalScrollRange());
			Log.i("agentp2_print", "A4 Width = " + 8.3 + " A4 Height = " + 11.7);
			Log.i("agentp2_print", "_bitmapWidth = " + _bitmapWidth + "  _bitmapHeight = " + _bitmapHeight);
			Log.i("agentp2_print", "pagesCount = " + pagesCount);

			bitmapToSave.setDensity(_targetImageDpi);

			canvas = new Canvas(bitmapToSave);
			// White reference page; once a drawn page equals it, the loop stops, so trailing empty
			// pages are not saved.
			Bitmap blankPage = Bitmap.createBitmap(bitmapToSave.getWidth(), bitmapToSave.getHeight(), bitmapToSave.getConfig());
			blankPage.eraseColor(Color.WHITE);
			for (int i = 0; i < pagesCount; i++)
			{
				// A single bitmap is reused for every page, so it is cleared before each draw.
				bitmapToSave.eraseColor(Color.WHITE);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				{
					_renderedView.scrollTo(0, i);
				}
				_renderedView.destroyDrawingCache();
				_renderedView.draw(canvas);
				if ( bitmapToSave.sameAs(blankPage))
				{
					Log.e("agentp2_print", "Page is empty");
					break;
				}

				Uri                    uri            = FileMediaGallery.addFileToGallery(_context, timestamp, i, "jpg");
				_arrayContents.add(uri);
				AsyncSaveImageFile asyncSaveImage = new AsyncSaveImageFile(_context, bitmapToSave, uri);
				asyncSaveImage.execute();

				// The canvas shifts up one page height after each page, and the shift accumulates,
				// so page i receives the content starting at i times the page height.
				canvas.translate(0, -bitmapToSave.getHeight());
			}
			blankPage.recycle();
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
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Holds the URIs from the latest printHtmlToFile run; each run replaces the list.
	 */
	public java.util.ArrayList<Uri> getArrayContents()
	{
		return _arrayContents;
	}

	private class CancellationClick implements View.OnClickListener
	{
		@Override
		public void onClick(View view)
		{
			hidePreview();
		}
	}

	private class ConfirmationClick implements View.OnClickListener
	{
		@Override
		public void onClick(View view)
		{
			if ((_dialog != null) && (_renderedView != null))
			{
				hidePreview();
				// Laid out to the page bitmap size and scrolled to the top before drawing, so
				// slicing starts at the document origin at page width.
				_renderedView.layout(0, 0, _bitmapWidth, _bitmapHeight);
				_renderedView.scrollTo(0, 0);
				printHtmlToFile();
				_externalAppPrinter.showAppChooser(_arrayContents, null);
			}
		}
	}
}
