package com.lorvatro.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import ads.BannerAd;

import app.callback.ItemClickListener;

import com.lorvatro.production.LoginActivity;
import com.lorvatro.production.R;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Helpers the screens share: the connection check, building server requests, item taps, the
 * sign-out dialog, window styling and the ad banners.
 */
public class ApiHelper {

    /**
     * The form field each buildRequest argument becomes, in argument order.
     */
    private static final String[] FIELDS = {"method_name", "page", "cat_id", "artist_id", "search_text",
            "search_type", "album_id", "playlist_id", "song_id", "name", "phone", "email", "password", "message",
            "rate", "device_id", "type"};

    private Context context;
    private ItemClickListener listener;

    public ApiHelper(Context context) {
        this.context = context;
    }

    public ApiHelper(Context context, ItemClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Builds the multipart form for one server method. Empty values are not sent; the signed-in
     * user's id and token are added to every request, and file goes as the part "image".
     */
    public RequestBody buildRequest(String method, int page, String catId, String artistId, String searchText,
            String searchType, String albumId, String playlistId, String songId, String name, String phone,
            String email, String password, String message, String rate, String deviceId, String type, File file) {
        String[] values = {method, String.valueOf(page), catId, artistId, searchText, searchType, albumId,
                playlistId, songId, name, phone, email, password, message, rate, deviceId, type};
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (int i = 0; i < FIELDS.length; i++) {
            if (values[i] != null && !values[i].isEmpty()) {
                builder.addFormDataPart(FIELDS[i], values[i]);
            }
        }
        if (AppState.isLoggedIn && AppState.currentUser != null) {
            builder.addFormDataPart("user_id", AppState.currentUser.getUserId());
            builder.addFormDataPart("token", AppState.currentUser.getToken());
        }
        if (file != null) {
            builder.addFormDataPart("image", file.getName(), RequestBody.create(MediaType.parse("image/*"), file));
        }
        return builder.build();
    }

    /**
     * Hands a tap on to the listener this helper was made with.
     */
    public void handleItemClick(int position, String type) {
        listener.onClick(position, type);
    }

    /**
     * Shows the server's message; its button signs the user out and opens the login screen.
     */
    public void showErrorDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.ThemeDialog);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(context.getString(R.string.login), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                handleLoginClick();
            }
        });
        builder.show();
    }

    /**
     * Signs the user out when signed in, then opens the login screen, which returns here.
     */
    public void handleLoginClick() {
        if (AppState.isLoggedIn) {
            new SessionStore(context).setLoggedIn(false);
            AppState.isLoggedIn = false;
            AppState.currentUser = null;
        }
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("from", "app");
        context.startActivity(intent);
    }

    /**
     * A rounded button background of the given colour.
     */
    public GradientDrawable createBackground(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(24 * context.getResources().getDisplayMetrics().density);
        drawable.setColor(color);
        return drawable;
    }

    public void applyWindowStyle(Window window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(context, R.color.colorPrimary));
    }

    /**
     * Keeps the keyboard hidden until the user taps a field.
     */
    public void applyWindowLayout(Window window) {
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    public void showBannerAd(LinearLayout layout) {
        layout.addView(new BannerAd(context));
        layout.setVisibility(View.VISIBLE);
    }

    public void hideAd(LinearLayout layout) {
        layout.removeAllViews();
        layout.setVisibility(View.GONE);
    }
}
