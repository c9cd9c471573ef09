package com.lorvatro.utils;

import app.model.Album;
import app.model.Artist;
import app.model.Song;
import app.model.UserInfo;

import java.util.ArrayList;

/**
 * State the screens, the player and the tasks share while the app runs.
 */
public class AppState {

    /**
     * The music server every request is posted to; a setting that points at this machine.
     */
    public static String SERVER_URL = "http://127.0.0.1:8080/";

    /**
     * The songs the player plays, the one playing, and the tag of the list they came from.
     */
    public static ArrayList<Song> queue = new ArrayList<>();
    public static int playPosition = 0;
    public static String queueType = "";

    public static String searchQuery = "";

    /**
     * The device's albums and artists, read once from MediaStore.
     */
    public static ArrayList<Album> albumList = new ArrayList<>();
    public static ArrayList<Artist> offlineArtists = new ArrayList<>();

    /**
     * How many recently played songs the recent list shows.
     */
    public static String recentLimit = "10";

    public static UserInfo currentUser;
    public static boolean isLoggedIn = false;
    /**
     * Whether the server offers accounts; app_details replaces it once loaded.
     */
    public static boolean isLoginEnabled = true;
    public static boolean isAppOpen = false;
    public static boolean isOnline = true;

    public static boolean favoritesQueue = false;
    public static boolean queueChanged = false;
    public static boolean playRequested = false;
    public static boolean songListActive = false;
    public static boolean shuffle = false;
    public static boolean repeat = false;
}
