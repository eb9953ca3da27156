/*
 * Runs an animated main menu that is drawn frame by frame on a Canvas. Each onDraw call paints the
 * background and then a fixed series of draw methods, each of which paints its element and moves
 * or fades it one step. Stages are chained through boolean flags: the title landing starts the
 * record icon, that icon settling starts the file manager icon, the grown news panel starts the
 * rising heading and the network check, and the settled heading starts a row of social icons that
 * fade in one after another. Two background threads share state with the drawing thread through
 * volatile fields: one checks connectivity, and one fetches and parses the news list. handleTouch
 * tests taps against the same computed positions to change the host's mode or open a browser, and
 * requestPermissions runs every frame to ask for runtime permissions in order.
 */
package com.FenraDor.AugmentedRealityGhostHuntingKit;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * The draw methods change the fields directly, so positions and alphas advance only as fast as
 * onDraw is called, and nothing here resets them once they have settled.
 */
public class MenuScreen
{
	
	/**
	 * Pixels moved per frame by the title, the icons and the news heading. The panel edges each
	 * move half of this value (integer division), so the panel still grows evenly on both sides
	 * when the value is odd.
	 */
	protected int speed = 6;
	
	private String copyrightText = "Copyright © 2017 - All Rights Reserved :: Phantom Finder ® :: www.phantomfinder.example";
	/**
	 * Stage flags. Each one is set once by the method that finishes a stage and is read by the
	 * method that starts the next stage, so the menu builds up in a fixed order across frames.
	 */
	private boolean titleLanded = false;
	private boolean fileManagerSettled = false;
	private boolean recordSettled = false;
	private boolean newsSettled = false;
	private boolean newsStarted = false;
	private boolean followMeDone = false;
	private boolean facebookShown = false;
	private boolean twitterShown = false;
	private boolean youtubeShown = false;
	private boolean webShown = false;
	private boolean permissionsGranted = false;
	
	/**
	 * networkCheckStarted is used only on the drawing thread. networkChecked and internetAvailable
	 * are written by the check thread and read every frame, so they are volatile.
	 */
	private boolean networkCheckStarted = false;
	private volatile boolean networkChecked = false;
	private volatile boolean internetAvailable = false;
	
	boolean newsLoaded = false;
	/**
	 * The fetch thread replaces this list as a whole once parsing ends, so a frame sees either an
	 * empty list or the list the thread finished with.
	 */
	private volatile ArrayList<TrackInfo> newsItems = new ArrayList<TrackInfo>();
	
	private Context context;
	
	private int screenWidth;
	private int screenHeight;
	
	private CanvasDrawer drawer;
	
	private Bitmap backgroundBitmap;
	private Bitmap titleBitmap;
	private Bitmap logoBitmap;
	private Bitmap newsBitmap;
	private Bitmap recordBitmap;
	private Bitmap fileManagerBitmap;
	private Bitmap facebookBitmap;
	private Bitmap twitterBitmap;
	private Bitmap youtubeBitmap;
	private Bitmap webBitmap;
	private Bitmap followMeBitmap;
	
	
	private int recordX;
	private int recordY;
	private int fileManagerX;
	private int fileManagerY;
	
	private int titleX;
	private int titleY;
	private int newsX;
	private int newsY;
	
	private int panelX;
	private int panelY;
	private int panelWidth;
	private int panelHeight;
	
	private int copyrightX;
	private int copyrightY;
	
	private Paint blackPaint;
	private Paint redPaint;
	
	/**
	 * The fade alphas rise by 2 per frame from 0 and stop at 255. titleShadowWidth grows by 6 per
	 * frame up to the title's width.
	 */
	private int followMeAlpha = 0;
	private int facebookAlpha = 0;
	private int twitterAlpha = 0;
	private int youtubeAlpha = 0;
	private int webAlpha = 0;
	private int logoAlpha = 0;
	private int titleShadowWidth = 0;
	
	public MenuScreen(Context context, int screenWidth, int screenHeight)
	{
		this.context = context;
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		
		// Initialize drawing helper
		this.drawer = new CanvasDrawer(context);
		
		this.backgroundBitmap = this.loadBitmap("menu.png");
		this.titleBitmap = this.loadBitmap("title.png");
		this.logoBitmap = this.loadBitmap("logo4.png");
		this.newsBitmap = this.loadBitmap("latestnews.png");
		this.recordBitmap = this.loadBitmap("recordsession.png");
		this.loadBitmap("settings.png");
		this.fileManagerBitmap = this.loadBitmap("filemanager.png");
		this.facebookBitmap = this.loadBitmap("facebook.png");
		this.twitterBitmap = this.loadBitmap("twitter.png");
		this.youtubeBitmap = this.loadBitmap("youtube.png");
		this.webBitmap = this.loadBitmap("web.png");
		this.followMeBitmap = this.loadBitmap("followme.png");
		
		this.recordX = this.screenWidth;
		this.recordY = 400;
		
		this.fileManagerX = this.screenWidth;
		this.fileManagerY = 600;
		
		// The title is centered horizontally. Starting it at minus its own height keeps it hidden
		// until drawTitle moves it down.
		this.titleX = this.screenWidth / 2 - this.titleBitmap.getWidth() / 2;
		this.titleY = 0 - this.titleBitmap.getHeight();
		// Centers the news heading on the middle of the panel, which stays at a quarter of the
		// screen width while the panel grows.
		this.newsX = this.screenWidth / 4 - this.newsBitmap.getWidth() / 2;
		this.newsY = 0;
		this.panelX = this.screenWidth / 4;
		this.panelY = this.screenHeight / 2 + 50;
		this.panelWidth = 0;
		this.panelHeight = 0;
		
		this.copyrightX = this.screenWidth;
		this.copyrightY = this.screenHeight - 20;
		
		this.blackPaint = new Paint();
		this.blackPaint.setTextSize(30);
		this.blackPaint.setTextAlign(Paint.Align.LEFT);
		this.blackPaint.setAntiAlias(true);
		this.blackPaint.setColor(Color.BLACK);
		
		this.redPaint = new Paint();
		this.redPaint.setTextSize(30);
		this.redPaint.setTextAlign(Paint.Align.LEFT);
		this.redPaint.setAntiAlias(true);
		this.redPaint.setColor(Color.RED);
	}
	
	/**
	 * Uses strict bounds and trims one pixel from the far edges. A 50 px wide box at x 100
	 * therefore accepts only x values above 100 and below 149, and touches on the border lines
	 * miss.
	 */
	private boolean isPointInside(float x, float y, int rectX, int rectY, int rectWidth, int rectHeight)
	{
		return (x > rectX && x < rectX + rectWidth - 1 && y > rectY && y < rectY + rectHeight - 1);
	}
	
	/**
	 * Returns true only when there is an active, connected network and the site answers with HTTP
	 * 200. Any IOException, including a connect timeout after 3 seconds, gives false. In this
	 * class it is reached only from the thread that drawNetworkStatus starts, because it makes a
	 * blocking network call.
	 */
	private boolean hasInternetConnection()
	{
		// Check device Network Info
		ConnectivityManager connectivityManager = (ConnectivityManager)this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
	
		if (activeNetwork != null && activeNetwork.isConnected())
		{
			try
			{
				HttpURLConnection urlC = (HttpURLConnection)(new URL("http://www.phantomfinder.example").openConnection());
				urlC.setConnectTimeout(3000);
				urlC.connect();
	
				// A 200 status code means the site is reachable
				return (urlC.getResponseCode() == 200);
			}
			catch (IOException e)
			{
			}
		}
		return false;
	}
	
	public Bitmap loadBitmap(String bitmapFile)
	{
		return drawer.loadBitmapFromAssets(bitmapFile);
	}
	
	public void checkNetworkStatus()
	{
		ConnectivityManager connectivityManager = (ConnectivityManager)this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] networkInfoList = connectivityManager.getAllNetworkInfo();
		NetworkInfo networkInfo;
	
		for (int i = 0; i < networkInfoList.length; i++)
		{
			networkInfo = networkInfoList[i];
			if (networkInfo.getTypeName().equalsIgnoreCase("WIFI"))
			{
				if (networkInfo.isConnected())
				{
				}
			}
			if (networkInfo.getTypeName().equalsIgnoreCase("MOBILE"))
			{
				if (networkInfo.isConnected())
				{
				}
			}
		}
		
		// Stores the result before setting networkChecked. Because both fields are volatile, a
		// frame that sees networkChecked as true also sees the matching internetAvailable.
		this.internetAvailable = hasInternetConnection();
		
		this.networkChecked = true; // Mark flag indicating network connectivity has been checked
	}
	
	public void onTouch(float x, float y)
	{
	}
	
	/**
	 * Draws the text at the current x, then moves it 3 px left for the next frame until it is
	 * centered. With a 1080 px screen and 800 px wide text, it stops at 540 - 400 = 140 after
	 * about 314 frames.
	 */
	public void drawCopyright(Canvas canvas)
	{
		this.drawText(canvas, this.copyrightText, this.copyrightX, this.copyrightY, this.blackPaint);
		Rect copyRightRect = new Rect();
		// Measures the text every frame with the same paint used to draw it, so the centering
		// matches the width actually drawn.
		this.blackPaint.getTextBounds(this.copyrightText, 0, this.copyrightText.length(), copyRightRect);
		this.copyrightX -= 3;
		if (this.copyrightX < this.screenWidth / 2 - copyRightRect.width() / 2)
		{
			this.copyrightX = this.screenWidth / 2 - copyRightRect.width() / 2;
		}
	}
	
	public void drawRect(Canvas canvas, int x, int y, int width, int height)
	{
		drawer.drawBevelBox(canvas, x, y, width, height);
	}
	
	public void drawShape(Canvas canvas, int x, int y, int width, int height, int fillColor)
	{
		drawer.fillRect(canvas, x, y, width, height, fillColor);
	}
	
	/**
	 * Fetches and parses the news on the first call after construction or resetNewsLoaded(), on
	 * a separate thread, as the network may not be used on the drawing thread. The list is drawn
	 * once that thread has filled it. Later calls only draw the cached items.
	 */
	public void drawNewsList(Canvas canvas, int x, int y, Paint paint)
	{
		if (!this.newsLoaded)
		{
			// Empties the shown items straight away, so the old list disappears while a reload is
			// running.
			this.newsItems = new ArrayList<TrackInfo>();
			// The thread fills this local list and publishes it only at the end, so a frame never
			// loops over a list that is still being added to.
			final ArrayList<TrackInfo> newsItems = new ArrayList<TrackInfo>();
	
				(new Thread()
			   {
				@Override
				public void run()
				{
			try
			{
				// Fetch news from internet
				String line, huntingKitDetails = "";
				String httpLink = "http://www.phantomfinder.example/getarhuntingkitnews.php";
	
				URL url = new URL(httpLink);
				BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream()));
				while ((line = reader.readLine()) != null)
				{
					huntingKitDetails += line;
				}
	
				reader.close();
	
				// StringTokenizer treats each character of the delimiter string as a separator.
				// Any single '$' splits records and any '*' splits fields, and runs of separators
				// produce no empty tokens.
				StringTokenizer newsTokenizer = new StringTokenizer(huntingKitDetails, "$$$");
				while (newsTokenizer.hasMoreTokens())
				{
					String token = newsTokenizer.nextToken();
					StringTokenizer newsInfoTokenizer = new StringTokenizer(token, "**");
					// Each record must give four fields in this order. A record with fewer fields
					// throws NoSuchElementException, which the catch below handles.
					String duration = newsInfoTokenizer.nextToken();
					String title = newsInfoTokenizer.nextToken();
					String fileName = newsInfoTokenizer.nextToken();
					String filePath = newsInfoTokenizer.nextToken();
	
					TrackInfo trackInfo = new TrackInfo();
					trackInfo.setDuration(duration);
					trackInfo.setTitle(title);
					trackInfo.setFileName(fileName);
					trackInfo.setFilePath(filePath);
	
					newsItems.add(trackInfo);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			// Runs after the try block and after the catch alike, so items parsed before a failure
			// are still published.
			MenuScreen.this.newsItems = newsItems;
				}
			   }).start();
	
			// Set as the fetch starts, so one fetch runs; after a failed one an empty or partial
			// list stays until resetNewsLoaded() is called.
			this.newsLoaded = true;
		}
	
		// Each item takes 95 px: a line with the title and file name, the path 35 px below it,
		// then a 60 px gap. Item 2 (counting from 0) starts at y + 190.
		int yOffset = 0;
	
		for (int i = 0; i < this.newsItems.size(); i++)
		{
			TrackInfo trackInfo = this.newsItems.get(i);
			String text = trackInfo.getTitle() + " " + trackInfo.getFileName();
	
			this.drawText(canvas, text, x, y + yOffset, paint);
			yOffset += 35;
	
			this.drawText(canvas, trackInfo.getFilePath(), x, y + yOffset, paint);
			yOffset += 60;
		}
	}
	
	public void drawBitmap(Canvas canvas, Bitmap bitmap, int x, int y)
	{
		drawer.drawImage(canvas, bitmap, x, y);
	}
	
	public void drawBitmapAlpha(Canvas canvas, Bitmap bitmap, int x, int y, int alphaBlendValue)
	{
		drawer.drawImageWithAlpha(canvas, bitmap, x, y, alphaBlendValue);
	}
	
	public void drawBitmapScaled(Canvas canvas, Bitmap bitmap, int x, int y, int width, int height, int sx, int sy, int sw, int sh)
	{
		drawer.drawBitmapRegion(canvas, bitmap, x, y, width, height, sx, sy, sw, sh);
	}
	
	public void drawText(Canvas canvas, String text, int x, int y, Paint paint)
	{
		drawer.drawText(canvas, text, x, y, paint);
	}
	
	/**
	 * Steps toward the permission set one frame at a time. Write-storage is only asked once
	 * recordAudioGranted is true, camera once writeStorageGranted is true, and read-storage once
	 * cameraGranted is true. In this method those flags are set only where the check finds
	 * the earlier permission already granted. Each request uses its own request code (0 to 6).
	 */
	public void requestPermissions()
	{
		// Any exception in this block is dropped, so the method returns quietly and onDraw calls
		// it again on the next frame.
		try
		{
			// Once all the tracked permissions are confirmed, the request block is skipped on
			// every later frame, but the final test below still runs.
			if (!this.permissionsGranted)
			{
				// Each ask flag on the host is cleared before its check. A permission is therefore
				// checked or requested once each time that flag is set, even though this method
				// runs every frame.
				if (((SG_ARK)this.context).askAudioPermission)
				{
					((SG_ARK)this.context).askAudioPermission = false;
	
					//request record audio permission
					if (android.support.v4.content.ContextCompat.checkSelfPermission(this.context, android.Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
					{
						android.support.v4.app.ActivityCompat.requestPermissions((SG_ARK)this.context, new String[] {android.Manifest.permission.RECORD_AUDIO}, 2);
					}
					else
					{
						((SG_ARK)this.context).recordAudioPermission = true;
						((SG_ARK)this.context).recordAudioGranted = true;
					}
				}
	
				// Wake lock, network state and internet are asked for independently of each other
				// and of the chain below, so all four of these can be asked for on the same frame.
				if (((SG_ARK)this.context).askWakeLockPermission)
				{
					((SG_ARK)this.context).askWakeLockPermission = false;
	
					//request wake lock permission
					if (android.support.v4.content.ContextCompat.checkSelfPermission(this.context, android.Manifest.permission.WAKE_LOCK) != PackageManager.PERMISSION_GRANTED)
					{
						android.support.v4.app.ActivityCompat.requestPermissions((SG_ARK)this.context, new String[] {android.Manifest.permission.WAKE_LOCK}, 4);
					}
					else
					{
						((SG_ARK)this.context).wakeLockPermission = true;
						((SG_ARK)this.context).wakeLockGranted = true;
					}
				}
	
				if (((SG_ARK)this.context).askNetworkStatePermission)
				{
					((SG_ARK)this.context).askNetworkStatePermission = false;
	
					//request network state permission
					if (android.support.v4.content.ContextCompat.checkSelfPermission(this.context, android.Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED)
					{
						android.support.v4.app.ActivityCompat.requestPermissions((SG_ARK)this.context, new String[] {android.Manifest.permission.ACCESS_NETWORK_STATE}, 5);
					}
					else
					{
						((SG_ARK)this.context).networkStatePermission = true;
						((SG_ARK)this.context).networkStateGranted = true;
					}
				}
	
				if (((SG_ARK)this.context).askInternetPermission)
				{
					((SG_ARK)this.context).askInternetPermission = false;
	
					//request internet permission
					if (android.support.v4.content.ContextCompat.checkSelfPermission(this.context, android.Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED)
					{
						android.support.v4.app.ActivityCompat.requestPermissions((SG_ARK)this.context, new String[] {android.Manifest.permission.INTERNET}, 3);
					}
					else
					{
						((SG_ARK)this.context).internetPermission = true;
						((SG_ARK)this.context).internetGranted = true;
					}
				}
	
				// Example: if audio is not yet held, audio is requested above and nothing below
				// runs. Write storage is asked for only on a later frame, after recordAudioGranted
				// has become true, and only if askWriteStoragePermission is still set.
				if (((SG_ARK)this.context).recordAudioGranted)
				{
					if (((SG_ARK)this.context).askWriteStoragePermission)
					{
						((SG_ARK)this.context).askWriteStoragePermission = false;
	
						//request external storage write permission
						if (android.support.v4.content.ContextCompat.checkSelfPermission(this.context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
						{
							android.support.v4.app.ActivityCompat.requestPermissions((SG_ARK)this.context, new String[] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
						}
						else
						{
							((SG_ARK)this.context).writeStoragePermission = true;
							((SG_ARK)this.context).writeStorageGranted = true;
						}
					}
	
					if (((SG_ARK)this.context).writeStorageGranted)
					{
						if (((SG_ARK)this.context).askCameraPermission)
						{
							((SG_ARK)this.context).askCameraPermission = false;
	
							//request camera permission
							if (android.support.v4.content.ContextCompat.checkSelfPermission(this.context, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
							{
								android.support.v4.app.ActivityCompat.requestPermissions((SG_ARK)this.context, new String[] {android.Manifest.permission.CAMERA}, 6);
							}
							else
							{
								((SG_ARK)this.context).cameraPermission = true;
								((SG_ARK)this.context).cameraGranted = true;
							}
						}
	
						if (((SG_ARK)this.context).cameraGranted)
						{
							if (((SG_ARK)this.context).askReadStoragePermission)
							{
								((SG_ARK)this.context).askReadStoragePermission = false;
	
								//request external storage read permission
								if (android.support.v4.content.ContextCompat.checkSelfPermission(this.context, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
								{
									android.support.v4.app.ActivityCompat.requestPermissions((SG_ARK)this.context, new String[] {android.Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
								}
								else
								{
									((SG_ARK)this.context).readStoragePermission = true;
									((SG_ARK)this.context).readStorageGranted = true;
								}
							}
						}
					}
				}
			}
	
			// Audio, write storage, read storage, internet and camera each need both their
			// Permission flag and their Granted flag. Wake lock and network state are not part of
			// this test.
			if (((SG_ARK)this.context).recordAudioGranted && ((SG_ARK)this.context).writeStorageGranted && ((SG_ARK)this.context).readStorageGranted && ((SG_ARK)this.context).internetGranted && ((SG_ARK)this.context).cameraGranted && ((SG_ARK)this.context).recordAudioPermission && ((SG_ARK)this.context).cameraPermission && ((SG_ARK)this.context).readStoragePermission && ((SG_ARK)this.context).internetPermission && ((SG_ARK)this.context).writeStoragePermission)
			{
				this.permissionsGranted = true;
			}
		}
		catch (Exception e)
		{
		}
	}
	
	/**
	 * Tests every hit box on its own, so boxes that overlap could all fire on one tap. The boxes
	 * use the icons' current animated positions, so the record and file manager icons can be hit
	 * only after they have slid in from the right edge.
	 */
	public void handleTouch(float x, float y)
	{
		// Record session
		if (this.isPointInside(x, y, this.recordX, this.recordY, this.recordBitmap.getWidth(), this.recordBitmap.getHeight()))
		{
			( (SG_ARK)this.context).setMode(2, true);
		}
	
		if (this.isPointInside(x, y, this.fileManagerX, this.fileManagerY, this.fileManagerBitmap.getWidth(), this.fileManagerBitmap.getHeight()))
		{
			( (SG_ARK)this.context).setMode(1, false);
		}
	
		// Facebook, Twitter, Youtube and Web Linkouts
		if (this.isPointInside(x, y, this.screenWidth / 2 + 50, this.panelY + this.panelHeight + 50 + this.followMeBitmap.getHeight() / 2 - this.facebookBitmap.getHeight() / 2, this.facebookBitmap.getWidth(), this.facebookBitmap.getHeight()))
		{
			// Each tap opens its address in whichever app handles ACTION_VIEW for it, started from
			// this screen's context.
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.facebook.com/PhantomFinder"));
			this.context.startActivity(browserIntent);
		}
	
		if (this.isPointInside(x, y, this.screenWidth / 2 + 50 + this.facebookBitmap.getWidth() + 50, this.panelY + this.panelHeight + 50 + this.followMeBitmap.getHeight() / 2 - this.facebookBitmap.getHeight() / 2, this.twitterBitmap.getWidth(), this.twitterBitmap.getHeight()))
		{
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.twitter.com/PhantomFinder"));
			this.context.startActivity(browserIntent);
		}
	
		if (this.isPointInside(x, y, this.screenWidth / 2 + 50 + this.facebookBitmap.getWidth() + 50 + this.twitterBitmap.getWidth() + 50, this.panelY + this.panelHeight + 50 + this.followMeBitmap.getHeight() / 2 - this.facebookBitmap.getHeight() / 2, this.youtubeBitmap.getWidth(), this.youtubeBitmap.getHeight()))
		{
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/PhantomFinder"));
			this.context.startActivity(browserIntent);
		}
	
		if (this.isPointInside(x, y, this.screenWidth / 2 + 50 + this.facebookBitmap.getWidth() + 50 + this.twitterBitmap.getWidth() + 50 + this.youtubeBitmap.getWidth() + 50, this.panelY + this.panelHeight + 50 + this.followMeBitmap.getHeight() / 2 - this.facebookBitmap.getHeight() / 2, this.webBitmap.getWidth(), this.webBitmap.getHeight()))
		{
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.phantomfinder.example"));
			this.context.startActivity(browserIntent);
		}
	}
	
	/**
	 * Does nothing until the panel has grown and newsStarted is set. The first frame after that
	 * starts one check thread. Later frames show a waiting message until the check reports, then
	 * either the news list or a no-connection message, placed 20 px right of and 40 px below the
	 * panel's top-left corner.
	 */
	public void drawNetworkStatus(Canvas canvas)
	{
		if (this.newsStarted)
		{
	
			if (!this.networkCheckStarted)
			{
				(new Thread()
			   {
				@Override
				public void run()
				{
					checkNetworkStatus();
				}
			   }).start();
				// Set on the drawing thread right after the thread starts, so later frames never
				// start a second check. The check runs once for the life of this instance.
				this.networkCheckStarted = true;
			}
			else
			{
				if (this.networkChecked)
				{
					if (this.internetAvailable)
					{
						// Passes the panel's current corner, so the list moves with the panel
						// while the panel is still growing in height.
						this.drawNewsList(canvas, this.panelX + 20, this.panelY + 40, this.redPaint);
					}
					else
					{
						this.drawText(canvas, "Internet Connection Not available", this.panelX + 20, this.panelY + 40, this.redPaint);
					}
				}
				else
				{
					this.drawText(canvas, "Checking for Internet Connection", this.panelX + 20, this.panelY + 40, this.redPaint);
				}
			}
		}
	}
	/**
	 * Only lets the next drawNewsList call fetch again; the network check is not repeated.
	 */
	public void resetNewsLoaded()
	{
		this.newsLoaded = false;
	}
	
	/**
	 * Draws the same logo in both top corners, 50 px in from each side. It is centered vertically
	 * on where the title settles: the title's top stops at 50, so the center is half the title
	 * height plus 50. Alpha climbs by 2 per frame and reaches 255 after 128 frames.
	 */
	public void drawLogo(Canvas canvas)
	{
		// Draw logo
		this.drawBitmapAlpha(canvas, this.logoBitmap, 50, this.titleBitmap.getHeight() / 2 + 50 - this.logoBitmap.getHeight() / 2, this.logoAlpha);
		this.drawBitmapAlpha(canvas, this.logoBitmap, this.screenWidth - 50 - this.logoBitmap.getWidth(), this.titleBitmap.getHeight() / 2 + 50 - this.logoBitmap.getHeight() / 2, this.logoAlpha);
		this.logoAlpha += 2;
		if (this.logoAlpha > 255)
		{
			this.logoAlpha = 255;
		}
	}
	public void drawNewsPanel(Canvas canvas)
	{
		if (this.newsStarted)
		{
			// Animate news heading to dock on panel
			this.drawBitmap(canvas, this.newsBitmap, this.newsX, this.newsY);
			this.newsY -= speed;
			if (this.newsY < 300)
			{
				this.newsY = 300;
				this.newsSettled = true;
			}
		}
	
		// Draw initial news panel
		this.drawRect(canvas, this.panelX, this.panelY, this.panelWidth, this.panelHeight);
		// The width grows until it reaches screenWidth/2 - 100, and the left edge moves out by
		// half of each step so the center stays at screenWidth/4. With a 1080 px screen and speed
		// 6, the width goes 0, 6, ... 438, 444 and stops after about 74 frames; the next frame
		// sets newsStarted.
		if (this.panelWidth < this.screenWidth / 2 - 100)
		{
			this.panelX -= this.speed / 2;
			this.panelWidth += this.speed / 2 * 2;
		}
		else
		{
			if (!this.newsStarted)
			{
				this.newsStarted = true;
				this.newsY = this.panelY + 1;
			}
		}
	
		// The height grows separately from the width. Each frame the top moves up 3 px and the
		// height grows 6 px, so the bottom moves down 3 px. This stops once the top reaches the
		// heading's height plus 300, just below where the heading rests at y 300.
		if (this.panelY > this.newsBitmap.getHeight() + 300)
		{
			this.panelY -= this.speed / 2;
			this.panelHeight += this.speed / 2 * 2;
		}
	}
	/**
	 * Starts only after the title lands, then slides left by speed from the right edge until it is
	 * centered on the three-quarter mark. With a 1080 px width and a 200 px icon it stops at 540 +
	 * 270 - 100 = 710 and sets recordSettled, which lets drawFileManager start.
	 */
	public void drawRecordSession(Canvas canvas)
	{
		// Draw record icon
		if (this.titleLanded)
		{
			this.drawBitmap(canvas, this.recordBitmap, this.recordX, this.recordY);
			this.recordX -= this.speed;
	
			if (this.recordX < this.screenWidth / 2 + this.screenWidth / 4 - this.recordBitmap.getWidth() / 2)
			{
				this.recordX = this.screenWidth / 2 + this.screenWidth / 4 - this.recordBitmap.getWidth() / 2;
				if (!this.recordSettled)
				{
					this.recordSettled = true;
				}
			}
		}
	}
	/**
	 * The follow-me label is drawn with its right edge at the screen center. The icons start 50 px
	 * right of center with 50 px gaps between them. All icons share one top edge, worked out so
	 * that the facebook icon is centered on the label.
	 */
	public void drawSocialButtons(Canvas canvas)
	{
		// Draw social buttons
		if (this.newsSettled)
		{
			this.drawBitmapAlpha(canvas, this.followMeBitmap, this.screenWidth / 2 - this.followMeBitmap.getWidth(), this.panelY + this.panelHeight + 50, this.followMeAlpha);
			this.followMeAlpha += 2;
			// Each element lets the next one start once its alpha passes 100. With steps of 2 from
			// 0, that happens on the 51st frame it is drawn (alpha 102), and the next block runs
			// in the same call, so the five fades overlap.
			if (this.followMeAlpha > 100)
			{
				if (!this.followMeDone)
				{
					this.followMeDone = true;
				}
			}
	
			if (this.followMeAlpha > 255)
			{
				this.followMeAlpha = 255;
			}
		}
	
		if (this.followMeDone)
		{
			this.drawBitmapAlpha(canvas, this.facebookBitmap, this.screenWidth / 2 + 50, this.panelY + this.panelHeight + 50 + this.followMeBitmap.getHeight() / 2 - this.facebookBitmap.getHeight() / 2, this.facebookAlpha);
			this.facebookAlpha += 2;
			if (this.facebookAlpha > 100)
			{
				if (!this.facebookShown)
				{
					this.facebookShown = true;
				}
			}
	
			if (this.facebookAlpha > 255)
			{
				this.facebookAlpha = 255;
			}
		}
	
		if (this.facebookShown)
		{
			this.drawBitmapAlpha(canvas, this.twitterBitmap, this.screenWidth / 2 + 50 + this.facebookBitmap.getWidth() + 50, this.panelY + this.panelHeight + 50 + this.followMeBitmap.getHeight() / 2 - this.facebookBitmap.getHeight() / 2, this.twitterAlpha);
			this.twitterAlpha += 2;
			if (this.twitterAlpha > 100)
			{
				if (!this.twitterShown)
				{
					this.twitterShown = true;
				}
			}
	
			if (this.twitterAlpha > 255)
			{
				this.twitterAlpha = 255;
			}
		}
	
		if (this.twitterShown)
		{
			this.drawBitmapAlpha(canvas, this.youtubeBitmap, this.screenWidth / 2 + 50 + this.facebookBitmap.getWidth() + 50 + this.twitterBitmap.getWidth() + 50, this.panelY + this.panelHeight + 50 + this.followMeBitmap.getHeight() / 2 - this.facebookBitmap.getHeight() / 2, this.youtubeAlpha);
	
			this.youtubeAlpha += 2;
			if (this.youtubeAlpha > 100)
			{
				if (!this.youtubeShown)
				{
					this.youtubeShown = true;
				}
			}
	
			if (this.youtubeAlpha > 255)
			{
				this.youtubeAlpha = 255;
			}
		}
	
		if (this.youtubeShown)
		{
			this.drawBitmapAlpha(canvas, this.webBitmap, this.screenWidth / 2 + 50 + this.facebookBitmap.getWidth() + 50 + this.twitterBitmap.getWidth() + 50 + this.youtubeBitmap.getWidth() + 50, this.panelY + this.panelHeight + 50 + this.followMeBitmap.getHeight() / 2 - this.facebookBitmap.getHeight() / 2, this.webAlpha);
	
			this.webAlpha += 2;
			if (this.webAlpha > 100)
			{
				if (!this.webShown)
				{
					this.webShown = true;
				}
			}
	
			if (this.webAlpha > 255)
			{
				this.webAlpha = 255;
			}
		}
	}
	/**
	 * Moves the title down by speed each frame from above the screen and stops it at y 50, setting
	 * titleLanded. A 150 px tall title at speed 6 needs 34 frames.
	 */
	public void drawTitle(Canvas canvas)
	{
		this.drawBitmap(canvas, this.titleBitmap, this.titleX, this.titleY);
		this.titleY += this.speed;
		if (this.titleY > 50)
		{
			this.titleY = 50;
			if (!this.titleLanded)
			{
				this.titleLanded = true;
			}
		}
	
		if (this.titleLanded)
		{
			// Once the title has landed, a 10 px black bar under it grows 6 px per frame from its
			// left edge up to the title's width.
			this.drawShape(canvas, this.screenWidth / 2 - this.titleBitmap.getWidth() / 2, this.titleY + this.titleBitmap.getHeight(), this.titleShadowWidth, 10, Color.BLACK);
			this.titleShadowWidth += 6;
	
			if (this.titleShadowWidth > this.titleBitmap.getWidth())
			{
				this.titleShadowWidth = this.titleBitmap.getWidth();
			}
		}
	}
	/**
	 * Uses the same slide as the record icon, with its own width, but starts only after the record
	 * icon has settled and sits on a row 200 px lower (y 600 against 400).
	 */
	public void drawFileManager(Canvas canvas)
	{
		if (this.recordSettled)
		{
			this.drawBitmap(canvas, this.fileManagerBitmap, this.fileManagerX, this.fileManagerY);
			this.fileManagerX -= this.speed;
	
			if (this.fileManagerX < this.screenWidth / 2 + this.screenWidth / 4 - this.fileManagerBitmap.getWidth() / 2)
			{
				this.fileManagerX = this.screenWidth / 2 + this.screenWidth / 4 - this.fileManagerBitmap.getWidth() / 2;
				if (!this.fileManagerSettled)
				{
					this.fileManagerSettled = true;
				}
			}
		}
	}
	
	/**
	 * Called once per frame. Later draws paint over earlier ones, so the background goes first and
	 * is scaled to cover the whole screen. Each stage method checks its own start flag, so calling
	 * all of them on every frame is what moves the chain forward.
	 */
	public void onDraw(Canvas canvas)
	{
		// Draw menu background
		this.drawBitmapScaled(canvas, this.backgroundBitmap, 0, 0, this.screenWidth, this.screenHeight, 0, 0, this.backgroundBitmap.getWidth(), this.backgroundBitmap.getHeight());
	
		// Draw Title
		this.drawTitle(canvas);
	
		this.drawFileManager(canvas);
	
		// Draw copyright
		this.drawCopyright(canvas);
	
		this.drawLogo(canvas);
	
		this.drawNewsPanel(canvas);
	
		this.drawRecordSession(canvas);
	
		this.drawSocialButtons(canvas);
	
		this.drawNetworkStatus(canvas);
	
		// Request any permissions still missing
		this.requestPermissions();
	}
}
