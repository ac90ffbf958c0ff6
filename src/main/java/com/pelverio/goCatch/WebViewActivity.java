/*
 * Shows a web page from the intent's url extra in a video-capable WebView, with full-screen video
 * and image upload for the page's file inputs. onCreate styles the action bar and wires up a
 * FullscreenChromeClient. Its fullscreen listener toggles window flags, and its onShowFileChooser
 * opens a chooser for gallery images plus a camera capture written to a temp file. The page's
 * upload callback stays in a field until onActivityResult, under request code 1, hands it the
 * chosen or captured image. onStart loads the url once per activity instance, and back steps
 * through web history before closing.
 */
package com.pelverio.goCatch;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.pelverio.goCatch.media.FullscreenChromeClient;
import com.pelverio.goCatch.media.VideoEnabledWebView;
import com.pelverio.goCatch.services.Analytics;
import com.pelverio.goCatch.services.AppLogger;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class WebViewActivity extends GoCatchFragmentActivity {


    private VideoEnabledWebView webView;
    private FullscreenChromeClient chromeClient;
    private ValueCallback<Uri> uploadMessage;
    private MenuItem doneMenuItem;
    private boolean urlLoaded = false;
    private ValueCallback<Uri[]> filePathCallback;
    private String cameraImagePath;
    private Uri cameraImageUri = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view);

            // Remote inspection of page contents is turned on only when the app's debuggable flag
            // is set.
            if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
            // The bar gets no title, a white background, and the arrow drawable from a temporary
            // ImageView as its up indicator.
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle("");
                actionBar.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                ImageView votImage = new ImageView(this);
                votImage.setImageResource(R.drawable.ic_arrow_back);
                votImage.setColorFilter(ContextCompat.getColor(this, android.R.color.black));
                Drawable votImageDrawable = votImage.getDrawable();
                actionBar.setHomeAsUpIndicator(votImageDrawable);
            }
        if(getWindow() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(android.graphics.Color.BLACK);
        }

        // Load Webview stuff
        webView = (VideoEnabledWebView) findViewById(R.id.webView);

        // Video full screen support
        View nonVideoLayout = findViewById(R.id.nonVideoLayout);
        ViewGroup videoLayout = (ViewGroup) findViewById(R.id.videoLayout);
        chromeClient = new FullscreenChromeClient(nonVideoLayout, videoLayout) {

            // Here, we're going to file upload stuff

            //Start capture image on Android Lollipop
            // For Android 5.0+
            @Override
            public boolean onShowFileChooser(
                    WebView webView, ValueCallback<Uri[]> filePathCallback,
                    WebChromeClient.FileChooserParams fileChooserParams) {
                // A callback left from an earlier chooser is answered with null before it is
                // replaced, so the page's previous request ends with no file.
                if (WebViewActivity.this.filePathCallback != null) {
                    WebViewActivity.this.filePathCallback.onReceiveValue(null);
                }
                WebViewActivity.this.filePathCallback = filePathCallback;
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Ensure that there's a camera activity to handle the intent
                if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                    // Create the File where the photo should go
                    File photoFile = null;
                    // A temp file is made for the camera to write into. If creating it throws,
                    // photoFile stays null and the camera intent is dropped below.
                    try {
                        photoFile = setupHomeClick();
                        takePictureIntent.putExtra("PhotoPath",
                                "file:" + photoFile.getAbsolutePath());
                    } catch (IOException ex) {
                        // Error occurred while creating the File
                        AppLogger.getInstance().logErrorFormatted("WebViewActivity Camera Unable to create Image File: ", ex.getLocalizedMessage());
                    }
                    // Continue only if the File was successfully created
                    if (photoFile != null) {
                        // The path is kept because a camera given EXTRA_OUTPUT writes there and
                        // may return no data URI; onActivityResult falls back to it.
                        WebViewActivity.this.cameraImagePath = "file:" + photoFile.getAbsolutePath();
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                Uri.fromFile(photoFile));
                    } else {
                        takePictureIntent = null;
                    }
                }
                // The main chooser intent picks openable images from any content provider; a
                // camera intent, when present, is offered beside it as an initial intent.
                Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
                contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
                contentSelectionIntent.setType("image/*");
                Intent[] intentArray;
                if (takePictureIntent != null) {
                    intentArray = new Intent[]{takePictureIntent};
                } else {
                    intentArray = new Intent[0];
                }
                Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
                chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
                // onActivityResult checks for request code 1 to route the result back to the page.
                WebViewActivity.this.startActivityForResult(chooserIntent, 1);
                // Returning true tells the WebView the app will answer filePathCallback.
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int progress) {
            }
            //End capture image on Android Lollipop
        };
        chromeClient.setFullscreenListener(new FullscreenChromeClient.FullscreenListener() {
            @Override
            @SuppressLint("NewApi")
            public void onFullscreenChanged(boolean isFullscreen){
                // Full screen hides the status bar and keeps the screen on during video; from Ice
                // Cream Sandwich the system bars are also dimmed.
                if(isFullscreen) {
                    WindowManager.LayoutParams attrs = getWindow().getAttributes();
                    attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    getWindow().setAttributes(attrs);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                    }
                }
                else {
                    // Leaving full screen clears both flags and restores visible system UI.
                    WindowManager.LayoutParams attrs = getWindow().getAttributes();
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    getWindow().setAttributes(attrs);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                    }
                }

            }
        });
        webView.setWebChromeClient(chromeClient);
        // A plain WebViewClient makes link taps load inside this WebView instead of going to
        // another app.
        webView.setWebViewClient(new WebViewClient());

        // Enable zooming in web view
        final WebSettings webSettings = webView.getSettings();
        // Pinch zoom is on, and from Honeycomb the on-screen zoom buttons are hidden.
        webSettings.setBuiltInZoomControls(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            webSettings.setDisplayZoomControls(false);
        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.driver_sign_up_menu, menu);
        doneMenuItem = menu.findItem(R.id.action_done);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_done:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private File setupHomeClick() throws IOException{
            // The name is JPEG_ plus a yyyyMMdd_HHmmss stamp and an underscore. createTempFile
            // appends its own digits and .jpg in the public Pictures directory, so two files made
            // in the same second still differ. An IOException goes to the caller.
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            String imageFileName = "JPEG_" + timeStamp + "_";
            File storageDir = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES);
            return File.createTempFile(imageFileName, ".jpg", storageDir);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Results for other request codes, or with no pending page callback, go to the
            // superclass.
            if (requestCode != 1 || filePathCallback == null) {
                super.onActivityResult(requestCode, resultCode, intent);
                return;
            }
            Uri[] results = null;
            // Check that the response is a good one
            if (resultCode == RESULT_OK) {
                if (intent == null) {
                    // If there is not data, then we may have taken a photo
                    if (cameraImagePath != null) {
                        results = new Uri[]{Uri.parse(cameraImagePath)};
                    }
                } else {
                    String dataString = intent.getDataString();
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    } else if (cameraImagePath != null) {
                        results = new Uri[]{Uri.parse(cameraImagePath)};
                    }
                }
            }
            // On this path the page always gets one answer, null on cancel, and the field is
            // cleared so the next chooser starts fresh.
            filePathCallback.onReceiveValue(results);
            filePathCallback = null;
        }
        else if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            // Android 4.4 and earlier use the single-Uri uploadMessage callback instead.
            if (requestCode != 1 || uploadMessage == null) {
                super.onActivityResult(requestCode, resultCode, intent);
                return;
            }
            if (requestCode == 1) {

                if (uploadMessage == null)
                    return;

                Uri result = null;

                try {
                    if (resultCode == RESULT_OK) {
                        if (intent == null) {
                            result = cameraImageUri;
                        }
                        else {
                            result = intent.getData();
                        }
                    }

                }
                catch (Exception exception) {
                    // An exception while reading the result is shown as a toast and logged, and
                    // the page is still answered below.
                    Toast.makeText(getApplicationContext(), "File choice error, please contact GoCatch support. " + exception,
                            Toast.LENGTH_LONG).show();
                    AppLogger.getInstance().logErrorFormatted("WebViewActivity onActivityResult error getting data: ", exception.getLocalizedMessage());
                }

                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume records a screen view named Html.
        Analytics.trackScreen("Html");
    }

    @Override
    protected void onStart() {
        super.onStart();

        Bundle extras = getIntent().getExtras();

        if(extras != null) {
            // onStart runs each time the activity returns to the foreground, so urlLoaded keeps
            // the page from reloading and losing its place.
            if (!urlLoaded) {
                String url = extras.getString("url");
                urlLoaded = true;
                webView.loadUrl(url);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Let the chrome client handle back first, otherwise navigate back in the web view
        if (!chromeClient.isFullscreen()) {
            // While video is full screen nothing happens here, so back neither navigates nor
            // closes the activity.
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                super.onBackPressed();
            }
        }

    }


}
