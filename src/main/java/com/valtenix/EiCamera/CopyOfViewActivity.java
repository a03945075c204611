/*
 * Shows one album photo, chosen by the identifier in the intent, on an AnimationSurfaceView. A
 * button toggles a translucent overlay surface that shows a description image, taken from a table
 * of 27 drawables. onResume decodes both bitmaps, onWindowFocusChanged sizes the photo surface,
 * hands it the photo and starts it, and surfaceChanged draws the description into the overlay.
 * onPause and onStop recycle the bitmaps, and the return button reopens CollectionActivity at the
 * page the viewer was opened from.
 */
package com.valtenix.EiCamera;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class CopyOfViewActivity extends Activity implements 
		SurfaceHolder.Callback,
		OnClickListener	{
	// タッチしたら戻る
	ImageButton m_touchReturn;
	
	private ImageButton m_dictionary;
	
	// サーフェイスオブジェクト　説明画像をオーバーレイ表示するために使う
	SurfaceView m_overlay;
	/**
	 * Whether the overlay is showing; only onClick changes it.
	 */
	private Boolean m_isDescription;
	// 写真表示用
	AnimationSurfaceView m_surfaceView;
	// 識別子
	private int m_identifier;
	// 遷移元のページ
	private int m_pages;
	// 写真
	private Bitmap m_photograph;
	// 説明
	Bitmap m_description;
	// 説明画像リソースID
	private int[] m_descriptionTable;
	@Override
	public void onClick(View v)	{
		// Only the dictionary button is given this listener, so each tap toggles the overlay
		// between shown and hidden.
		if(!m_isDescription)	{
			m_overlay.setVisibility(SurfaceView.VISIBLE);
			m_isDescription = true;
		}// if
		else	{
			m_isDescription = false;
			m_overlay.setVisibility(SurfaceView.INVISIBLE);
		}// else
	}// onClick()
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Runs once the overlay surface has its size, which happens after it is made visible.
		// m_description must already have been decoded by onResume.
		Canvas canvas = m_overlay.getHolder().lockCanvas();
		
		float dWidth = m_description.getWidth();
		float dHeight = m_description.getHeight();
		float aspW = dWidth / dHeight;
		
		Rect source = new Rect(0,0, m_description.getWidth(), m_description.getHeight());
		// The image is scaled to the surface height with the same aspect ratio and drawn from the
		// left edge. For example, a 400 x 800 image on a surface 1200 high gives aspW 0.5 and a
		// target of 600 x 1200.
		RectF target = new RectF(0,0,height * aspW, height);
		
		// Clears the surface to fully transparent first, so that with the translucent format only
		// the description image covers the photo.
		canvas.drawColor(0, PorterDuff.Mode.CLEAR);
		canvas.drawBitmap(m_description, source, target, null);
		
		m_overlay.getHolder().unlockCanvasAndPost(canvas); 		
	}// surfaceChanged()
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 	{
		Log.d("EiCamera", "View onCreate Start");
		super.onCreate(savedInstanceState);
		// 識別子と遷移元のページの取り込み
		Intent intent = getIntent();
		// Defaults to 0. It indexes m_descriptionTable directly, so it must lie between 0 and 26.
		m_identifier = intent.getIntExtra("identifier", 0);
		m_pages = intent.getIntExtra("pages", 1);
		
		setContentView(R.layout.copy_activity_view);
		// surfaceViewの取り出し
		m_overlay = (SurfaceView) findViewById(R.id.overlay);
		// フォーマット設定
		m_overlay.getHolder().setFormat(PixelFormat.TRANSLUCENT);
		// Registers this activity so that surfaceChanged draws the description when the overlay
		// surface is ready.
		m_overlay.getHolder().addCallback(this);
		// 最初は非表示　表示させたいときにVISIBLEに変更
		m_overlay.setVisibility(SurfaceView.INVISIBLE);
		// 写真用のSurfaceView
		m_surfaceView = (AnimationSurfaceView) findViewById(R.id.preview_screen);
		// 説明を表示中か
		m_isDescription = false;
		
		OnClickListener touchReturnListener = new OnClickListener()	{
			public void onClick(View v)	{ 
				// コレクション画面へ遷移
				Intent nextIntent = new Intent(CopyOfViewActivity.this, CollectionActivity.class);
				// Passes the page back so CollectionActivity opens where the user left it.
				nextIntent.putExtra("pages", m_pages);
				startActivity(nextIntent);
				finish();
			}};
			
		m_touchReturn = (ImageButton) findViewById(R.id.touch_return);
		m_touchReturn.setOnClickListener(touchReturnListener);
		m_touchReturn.setImageDrawable(null);
		
		m_dictionary = (ImageButton) findViewById(R.id.dictionary);
		m_dictionary.setOnClickListener(this);
		// Button images start empty; onStart sets them and onStop clears them.
		m_dictionary.setImageDrawable(null);
		
		setDescriptionTable();
		Log.d("EiCamera", "View onCreate End");
		
	}// onCreate()
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus)	{
		super.onWindowFocusChanged(hasFocus);
		
		// A photo that is missing or cannot be decoded leaves the surface empty.
		if(hasFocus && m_photograph != null)	{
			// 画像の大きさとimageviewが大体同じになったのでバッファの設定ではなくサーフェスビューごと
			// サイズを合わせた
			m_surfaceView.resize(m_photograph.getWidth(), m_photograph.getHeight());
			// 撮った写真をセット
			m_surfaceView.setImage(m_photograph);
			m_surfaceView.start();
			// サーフェスビュー自体のサイズを合わせちゃったので、これでサーフェスビューの大きさを知って
			// オーバーレイ用のサーフェスバッファの設定をする
			ViewGroup.LayoutParams layoutParams = m_surfaceView.getLayoutParams();
			// サイズセット
			m_overlay.setLayoutParams(layoutParams);
			
		}// if		
	}// onWindowFocusChanged()
	
	@Override
	protected void onPause()	{
		super.onPause();
		// The photo's thread stops and bitmaps are freed on pause. onResume decodes them again,
		// and the next window focus shows the photo and starts the thread, so they exist only
		// while the activity is in the foreground.
		m_surfaceView.stop();
		if(m_description != null) {
			m_description.recycle();
			m_description = null;
		}// if
		
		if(m_photograph != null) {
			m_photograph.recycle();
			m_photograph = null;
		}// if

	}// onPause()
	
	protected void onResume()	{
		super.onResume();

		// loadDescription reads m_descriptionTable, which onCreate fills before the first
		// onResume.
		loadDescription();
		loadImage();
	}// onResume()
	
	protected void onStart() 		{
		super.onStart();
		
		Resources resources = getResources();
		m_touchReturn.setImageDrawable(resources.getDrawable(R.drawable.return_title));
		m_dictionary.setImageDrawable(resources.getDrawable(R.drawable.dictionary));
		
	}// onStart()
	
	protected void onStop()	{
		super.onStop();
		
		m_touchReturn.setImageDrawable(null);
		
		// 説明表示ボタン
		m_dictionary.setImageDrawable(null);
		
		// Both bitmaps are usually already null after onPause; the null checks skip anything
		// onPause has already freed.
		if(m_description != null) {
			m_description.recycle();
			m_description = null;
		}// if
		
		if(m_photograph != null) {
			m_photograph.recycle();
			m_photograph = null;
		}// if
		
		System.gc();
		
	}// onStop()
	
	/**
	 * 一桁番号の頭に「00」「0」を追加して文字列として返す関数
	 * @param number String化する番号
	 * @return String
	 */
	private String addZero(int number)	{
		// 0～9なら「00」、それ以外なら「0」を追加
		return Integer.toString(number).length() == 1 ? "00" + number : "0" + number;
	}// addZero()
	
	@Override
	protected void onDestroy() 	{
		super.onDestroy();
	}// onDestory()
	
	/**
	 * 説明用画像のリソースID　を設定するのに使う
	 */
	private void setDescriptionTable()	{
		// Holds one resource for each album index from 0 to 26; index 27 has no entry.
		m_descriptionTable = new int[27];
		
		m_descriptionTable[0] = R.drawable.c000;
		m_descriptionTable[1] = R.drawable.c001;
		m_descriptionTable[2] = R.drawable.c002;
		m_descriptionTable[3] = R.drawable.c003;
		m_descriptionTable[4] = R.drawable.c004;
		m_descriptionTable[5] = R.drawable.c005;
		m_descriptionTable[6] = R.drawable.c006;
		m_descriptionTable[7] = R.drawable.c007;
		m_descriptionTable[8] = R.drawable.c008;
		m_descriptionTable[9] = R.drawable.c009;
		m_descriptionTable[10] = R.drawable.c010;
		m_descriptionTable[11] = R.drawable.c011;
		m_descriptionTable[12] = R.drawable.c012;
		m_descriptionTable[13] = R.drawable.c013;
		m_descriptionTable[14] = R.drawable.c014;
		m_descriptionTable[15] = R.drawable.c015;
		m_descriptionTable[16] = R.drawable.c016;
		m_descriptionTable[17] = R.drawable.c017;
		m_descriptionTable[18] = R.drawable.c018;
		m_descriptionTable[19] = R.drawable.c019;
		m_descriptionTable[20] = R.drawable.c020;
		m_descriptionTable[21] = R.drawable.c021;
		m_descriptionTable[22] = R.drawable.c022;
		m_descriptionTable[23] = R.drawable.c023;
		m_descriptionTable[24] = R.drawable.c024;
		m_descriptionTable[25] = R.drawable.c025;
		m_descriptionTable[26] = R.drawable.c026;
		
		return;
	}// setDescriptionTable()
	
	/**
	 * 写真の読み出し
	 */
	private void loadImage()	{
		// Identifier 10 gives p010.jpg in the Albums folder of the app's data directory, using the
		// same numbering as the thumbnails' t-prefixed names.
		String file = getApplicationInfo().dataDir + File.separator + "Albums" + File.separator
				+ "p" + addZero(m_identifier) + ".jpg";
		FileInputStream fis = null;
		File srcFile = new File(file);
		try {
			fis = new FileInputStream(srcFile);
			// decodeStream returns null for data it cannot decode, and a missing file is caught
			// below. In either case m_photograph can stay null, and onWindowFocusChanged then
			// skips the photo.
			m_photograph = BitmapFactory.decodeStream(fis);
			fis.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}// try & catch
		catch(Exception e)	{
			e.printStackTrace();
		}//catch
	}// loadImage()
	
	/**
	 * リソースから説明用の画像の呼び出し
	 */
	private void loadDescription()	{
		// The image is decoded at full size, and surfaceChanged scales it when it is drawn.
		m_description = BitmapFactory.decodeResource(getResources(), m_descriptionTable[m_identifier]);
	}// loadDescription()
}// class CopyOfViewActivity
