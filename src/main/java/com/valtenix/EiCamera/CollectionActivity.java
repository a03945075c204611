/*
 * Shows the saved album as pages of four thumbnails, seven pages in all, read from t-numbered JPEG
 * files in an Albums folder under the app's data directory. The page number arrives in the intent,
 * and the arrow listeners move it between 1 and 7. Each page change, like each gain of window
 * focus, reruns placementThumbnail to load that page's images. Tapping a thumbnail passes its
 * album index and the current page to CopyOfViewActivity, and the return button goes to
 * MainActivity. Drawables and bitmaps are made in onStart and placementThumbnail and recycled in
 * onStop.
 */
package com.valtenix.EiCamera;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class CollectionActivity extends Activity {
	// 右・左矢印
	private ImageButton m_arrowLeft;
	private ImageButton m_arrowRight;
	// 背景
	private ImageView m_collection;
	// 戻る
	private ImageButton touchReturn;
	// 表示ページ数
	private int m_pages;
	// 表示ページ管理テキスト
	private TextView m_currentsView;
	// サムネイル(フレーム付き)
	private ImageButton[] m_thumbnail;
	// サムネイル(フレームのみ)
	private ImageView[] m_thumbnailFrame;
	// ディレクトリ名
	private String m_directory;
	// No Image
	private Bitmap m_none;
	// 作ったBitmapインスタンスを記録しておく
	private Bitmap[] m_tImages;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collection);
		
		Intent intent = getIntent();
		// Defaults to page 1 when the caller sends none. CopyOfViewActivity sends back the page it
		// was opened from.
		m_pages = intent.getIntExtra("pages", 1);
		
		// 戻る
		OnClickListener touchReturnListener = new OnClickListener()	{
			public void onClick(View v)	{ 
				Intent intent = new Intent(CollectionActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
			}};
		m_collection = (ImageView) findViewById(R.id.collection_screen);
		// Views start empty here. onStart fills them and onStop empties them again, so images are
		// held only while the screen is visible.
		m_collection.setImageDrawable(null);
			
		touchReturn = (ImageButton) findViewById(R.id.touch_return);
		touchReturn.setOnClickListener(touchReturnListener);
		touchReturn.setImageDrawable(null);

	    m_arrowLeft = (ImageButton) findViewById(R.id.arrow_left);
	    m_arrowLeft.setOnClickListener(m_arrowLeftListener);
	    m_arrowLeft.setImageDrawable(null);
	    
	    m_arrowRight = (ImageButton) findViewById(R.id.arrow_right);
	    m_arrowRight.setOnClickListener(m_arrowRightListener);
	    m_arrowRight.setImageDrawable(null);
		
		// Thumbnail file names are appended straight onto this path, which is why it ends in a
		// slash. onStart rebuilds it because onStop sets the field to null.
		m_directory = getApplicationInfo().dataDir + "/Albums/";

		// フレーム
		m_thumbnailFrame = new ImageView[4];
		m_thumbnailFrame[0] = (ImageView) findViewById(R.id.f01);
		m_thumbnailFrame[0].setImageDrawable(null);
		m_thumbnailFrame[1] = (ImageView) findViewById(R.id.f02);
		m_thumbnailFrame[1].setImageDrawable(null);
		m_thumbnailFrame[2] = (ImageView) findViewById(R.id.f03);
		m_thumbnailFrame[2].setImageDrawable(null);
		m_thumbnailFrame[3] = (ImageView) findViewById(R.id.f04);
		m_thumbnailFrame[3].setImageDrawable(null);		
		// リスナーセット
		// サムネイル
		m_thumbnail = new ImageButton[4];
		m_thumbnail[0] = (ImageButton) findViewById(R.id.t01);
		m_thumbnail[0].setOnClickListener(m_thumbnail01Listener);
		m_thumbnail[0].setImageDrawable(null);
		m_thumbnail[1] = (ImageButton) findViewById(R.id.t02);
		m_thumbnail[1].setOnClickListener(m_thumbnail02Listener);
		m_thumbnail[1].setImageDrawable(null);
		m_thumbnail[2] = (ImageButton) findViewById(R.id.t03);
		m_thumbnail[2].setOnClickListener(m_thumbnail03Listener);
		m_thumbnail[2].setImageDrawable(null);
		m_thumbnail[3] = (ImageButton) findViewById(R.id.t04);
		m_thumbnail[3].setOnClickListener(m_thumbnail04Listener);
		m_thumbnail[3].setImageDrawable(null);
		// ページテキスト
		m_currentsView = (TextView) findViewById(R.id.currents);
		m_currentsView.setText(null);
		// The counter reads, for example, 3/7. Seven pages cover album indexes 0 to 27, and index
		// 27 is never shown.
		m_currentsView.setText(m_pages + "/7");
	}// onCreate()

	@Override
	protected void onStart() 	{
		super.onStart();
		
		Resources resources = getResources();
		
		m_collection.setImageDrawable(resources.getDrawable(R.drawable.collection_screen));
		touchReturn.setImageDrawable(resources.getDrawable(R.drawable.touch_return));
		// 矢印
		m_arrowLeft.setImageDrawable(resources.getDrawable(R.drawable.arrow_left));
		// The left arrow is shown only when an earlier page exists, and the right arrow only
		// before page 7. This method only ever makes them visible; the arrow listeners hide them
		// at the ends.
		if(m_pages > 1)	{
			m_arrowLeft.setVisibility(View.VISIBLE);
		}
		m_arrowRight.setImageDrawable(resources.getDrawable(R.drawable.arrow_right));
		if(m_pages < 7)	{
			m_arrowRight.setVisibility(View.VISIBLE);
		}

		// ディレクトリ名
		m_directory = getApplicationInfo().dataDir + "/Albums/";
		
		// フレーム画像
		for( ImageView fImage : m_thumbnailFrame)	{
			fImage.setImageDrawable(resources.getDrawable(R.drawable.collection_frame));
		}// for
				
		// サムネイルにプレースホルダーセット
		m_none = BitmapFactory.decodeResource(getResources(), R.drawable.shutter_pituperception);
		// Every slot shows the placeholder until placementThumbnail runs when the window gains
		// focus.
		for(ImageButton thumbnail : m_thumbnail)	{
			thumbnail.setImageBitmap(m_none);
		}// for
		
		// ページテキスト
		m_currentsView = (TextView) findViewById(R.id.currents);
		m_currentsView.setText(m_pages + "/7");
		
		// Holds the scaled thumbnails of the current page, so they can be recycled when the page
		// changes or the activity stops.
		m_tImages = new Bitmap[4];
	}// onStart()
	
	@Override
	protected void onStop() 	{
		super.onStop();
		
		// 背景
		m_collection.setImageDrawable(null);
		
		touchReturn.setImageDrawable(null);
		m_arrowLeft.setImageDrawable(null);
		m_arrowRight.setImageDrawable(null);

		// Views drop their bitmaps before those bitmaps are recycled below, so no view is left
		// holding a recycled bitmap.
		if(m_thumbnailFrame != null) {
			for(int i=0; i<m_thumbnailFrame.length; i++)	{
				m_thumbnailFrame[i].setImageBitmap(null);
			}// for			
		}// if		
		
		if(m_thumbnail != null) {
			for(int i=0; i<m_thumbnail.length; i++)	{
				m_thumbnail[i].setImageBitmap(null);
			}// for						
		}// if
		
		// Bitmap Placeholder
		if(m_none != null) {
			m_none.recycle();
			m_none = null;
		}// if
		
		if(m_directory != null)	{
			m_directory = null;
		}
		
		if(m_tImages != null) {
			for(int i=0; i<m_tImages.length; i++)	{
				if(m_tImages[i] != null) {
					m_tImages[i].recycle();
					m_tImages[i] = null;
				}//if
			}// for	
			// Nulled so that the next onStart allocates a fresh array before placementThumbnail
			// uses it.
			m_tImages = null;

		}// if
	}// onStop()

	@Override
	protected void onDestroy() 		{
		super.onDestroy();
		
		if(m_thumbnail != null)	{
			for(ImageButton thumbnail : m_thumbnail)	{
				thumbnail.setImageBitmap(null);
				thumbnail.setOnClickListener(null);
			}// for
			m_thumbnail = null;

		}//if
		// Bitmap Placeholder
		if(m_none != null) {
			m_none.recycle();
			m_none = null;
		}// if
		
		m_directory = null;
		
		// onDestroy runs after onStop, so m_none is normally already null by this point and only
		// the views and listeners remain to clear.
		m_currentsView.setText(null);
		m_currentsView = null;
		Log.d("EiCamera", "called CollectionAct onDestory");
	}// onDestroy()
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus)	{
		// Runs on focus because the buttons have been laid out by then, so getWidth and getHeight
		// give the real size used for scaling.
		if(hasFocus)	{
			placementThumbnail();
		}// if
		
		super.onWindowFocusChanged(hasFocus);
	}// onWindowFocusChanged()
	
	/**
	 * ViewActivityの起動
	 * @param identifier 画像の識別子
	 */
	private void startViewActivity(int identifier)	{
		// View用アクティビティへ遷移
		Intent nextIntent = new Intent(CollectionActivity.this, CopyOfViewActivity.class);
		// identifier is the album index, and pages lets the viewer send the user back to this same
		// page.
		nextIntent.putExtra("identifier", identifier);
		nextIntent.putExtra("pages", m_pages);
		startActivity(nextIntent);
		// This activity is finished, and the viewer's return button starts a new
		// CollectionActivity.
		finish();
	}// startViewActivity
	
	/**
	 * サムネイルの配置
	 */
	private void placementThumbnail()	{
		// Gives the first album index on the page: page 3 gives (3 - 1) * 4 = 8, so its four slots
		// show indexes 8 to 11.
		int offset = (m_pages - 1) * 4;
		int width = m_thumbnail[0].getWidth();
		int height = m_thumbnail[0].getHeight();
		
		String targetPath;
		Bitmap temp;
		
		for(int i=0; i<4; i++)	{
			// Index 8 becomes t008.jpg in the Albums folder.
			targetPath = m_directory + "t" + numberAddZero(offset+i) + ".jpg";
			m_thumbnail[i].setImageBitmap(null);		
			// The previous page's scaled bitmap is detached from the button on the line above,
			// then recycled here.
			if(m_tImages[i] != null) {
				m_tImages[i].recycle();
				m_tImages[i] = null;
			}// if
			
			// Only indexes 0 to 26 are shown. On page 7, which covers indexes 24 to 27, the last
			// slot and its frame are hidden.
			if(offset+i < 27)	{
				m_thumbnail[i].setVisibility(View.VISIBLE);
				m_thumbnailFrame[i].setVisibility(View.VISIBLE);
			}// if
			else	{
				m_thumbnail[i].setVisibility(View.INVISIBLE);
				m_thumbnailFrame[i].setVisibility(View.INVISIBLE);
			}// else
			
			if(isFileExist(targetPath) == true)	{
				File srcFile = new File(targetPath);
				try {
					FileInputStream fis = new FileInputStream(srcFile);
					temp = BitmapFactory.decodeStream(fis);
					try {
						fis.close();
						// The decoded image is scaled to the button size, and the full-size decode
						// is recycled straight away to limit memory use. A damaged file decodes to
						// null and leaves the button without an image.
						if(temp != null)	{
							m_tImages[i] = Bitmap.createScaledBitmap(temp, width, height, true);
							temp.recycle();
						}// if
						
						m_thumbnail[i].setImageBitmap(m_tImages[i]);
						// A slot with a file is clickable. Placeholder slots are disabled below,
						// so a tap cannot open the viewer for an index that has no photo.
						m_thumbnail[i].setEnabled(true);
					} catch (IOException e) {
						e.printStackTrace();
					}// try & catch
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}// try & catch
			}// if
			// プレースホルダ設定
			else	{
				m_thumbnail[i].setImageBitmap(m_none);
				m_thumbnail[i].setEnabled(false);
			}// else
		}// for
	}// placementThumbnail()
	
	/**
	 * ファイルの存在の有無
	 * @param filePath ファイルパス
	 * @return 存在　true 存在しない　false
	 */
	private boolean isFileExist(String filePath)	{
		File file = new File(filePath);
		// Only checks that the file exists; opening and decoding it are left to
		// placementThumbnail, which catches the failures.
		return file.exists();
	}// isFileExist()

	/**
	 * 一桁番号の頭に「00」「0」を追加して文字列として返す関数
	 * @param number String化する番号
	 * @return String
	 */
	private String numberAddZero(int number)	{
		// 0～9なら「00」、それ以外なら「0」を追加
		return Integer.toString(number).length() == 1 ? "00" + number : "0" + number;
	}// numberAddZero()	

	// 左矢印のリスナー
	private OnClickListener m_arrowLeftListener = new OnClickListener()	{
		@Override
		public void onClick(View v) {
			// Clamped at 1, where the left arrow hides. The right arrow is always shown because a
			// later page now exists.
			m_pages--;
			if(m_pages <= 1)	{
				m_pages = 1;
				m_arrowLeft.setVisibility(View.INVISIBLE);
			}
			else	{
				m_arrowLeft.setVisibility(View.VISIBLE);
			}
			
			m_arrowRight.setVisibility(View.VISIBLE);
			placementThumbnail();
			m_currentsView.setText(m_pages + "/7");
		}// onClick()
	};//m_arrowLeftListener
	
	// 右矢印のリスナー
	private OnClickListener m_arrowRightListener = new OnClickListener()	{
		@Override
		public void onClick(View v) {
			// Clamped at 7, where the right arrow hides. The left arrow is always shown because
			// page 7 has earlier pages.
			m_pages++;
			if(m_pages >= 7)	{
				m_pages = 7;
				m_arrowRight.setVisibility(View.INVISIBLE);
			}
			else	{
				m_arrowRight.setVisibility(View.VISIBLE);
			}
			
			m_arrowLeft.setVisibility(View.VISIBLE);
			m_currentsView.setText(m_pages + "/7");
			placementThumbnail();
		}// onClick()
	};// m_arrowRightListener

	// サムネイル01のリスナー
	private OnClickListener m_thumbnail01Listener = new OnClickListener()	{
		@Override
		public void onClick(View v) {
			// The first slot gets the page's first index: page 2 gives (2 - 1) * 4 = 4.
			startViewActivity((m_pages-1) * 4);
		}// onClick()
	};// m_thumbnail01Listener

	// サムネイル02のリスナー
	private OnClickListener m_thumbnail02Listener = new OnClickListener()	{
		@Override
		public void onClick(View v) {
			// The second slot adds 1 to the first index, so page 2 gives 5.
			startViewActivity(((m_pages-1) * 4) + 1);
		}// onClick()
	};// m_thumbnail02Listener

	// サムネイル03のリスナー
	private OnClickListener m_thumbnail03Listener = new OnClickListener()	{
		@Override
		public void onClick(View v) {
			startViewActivity(((m_pages-1) * 4) + 2);			
		}// onClick()
	};// m_thumbnail03Listener

	// サムネイル04のリスナー
	private OnClickListener m_thumbnail04Listener = new OnClickListener()	{
		@Override
		public void onClick(View v) {
			// The fourth slot on page 7 would give 27, but placementThumbnail hides that slot.
			startViewActivity(((m_pages-1) * 4) + 3);
		}// onClick()
	};// m_thumbnail04Listener
}// Class CollectionActivity
