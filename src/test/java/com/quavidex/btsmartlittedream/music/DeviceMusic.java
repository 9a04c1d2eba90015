/*
 * Provides the media store and media decoding for tests. add writes WAV files into a folder and
 * keeps a matching row and genre in static lists. query serves those rows to the app through the
 * "media" authority. The media info provider registered by install tells ShadowMediaPlayer each
 * file's duration. install must run before any add because it clears the lists. The row id, the
 * list position plus 1, is also the index the genre query uses.
 */
package com.quavidex.btsmartlittedream.music;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * The phone's media store in tests: music files (PCM WAV, 1 kHz 8-bit mono) made in a folder and the
 * MediaStore rows the phone's scanner would give them (authority "media"), and the phone's decoder
 * for MediaPlayer, which reads a file's length from its header and fails on a file that is no WAV.
 */
public class DeviceMusic extends ContentProvider {
    /**
     * The columns in the order each row array holds them. Index 2 is the title, used for sorting,
     * and index 6 is the file path, used for decoding.
     */
    private static final String[] COLUMNS = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.DATA};
    private static final List<Object[]> rows = new ArrayList<>();
    private static final List<String> genres = new ArrayList<>();

    /**
     * Clears the rows and genres left from earlier use, registers this provider, and installs the
     * decoder.
     */
    public static void install() {
        rows.clear();
        genres.clear();
        Robolectric.setupContentProvider(DeviceMusic.class, "media");
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            String path = null;
            // Finds the path whose data source matches the source being played. There is no break,
            // so when two rows share a path the last one wins.
            for (Object[] row : rows) {
                if (DataSource.toDataSource((String) row[6]).equals(source)) path = (String) row[6];
            }
            // When no row matched, the path is null and FileInputStream throws
            // NullPointerException. That lands in the catch below, as does a file too short for
            // the 44-byte header.
            try (DataInputStream in = new DataInputStream(new FileInputStream(path))) {
                byte[] header = new byte[44];
                in.readFully(header);
                ByteBuffer b = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
                if (b.getInt(8) != 0x45564157) throw new IOException("not a WAV file");
                // Offset 40 holds the data size and offset 28 holds the second 1000 written by
                // add. A 60-second file therefore gives 60000 * 1000 / 1000 = 60000 ms.
                return new ShadowMediaPlayer.MediaInfo((int) (b.getInt(40) * 1000L / b.getInt(28)), 10);
            } catch (IOException | NullPointerException e) {
                // An unreadable file still gets media info, but with an error scheduled 1 ms into
                // playback, so playing it fails instead of hanging.
                ShadowMediaPlayer.MediaInfo broken = new ShadowMediaPlayer.MediaInfo(1000, 10);
                broken.scheduleErrorAtOffset(1, 1, -1004);
                return broken;
            }
        });
    }

    /** Makes the file and its row; the id is the row's position from 1. */
    public static File add(File dir, String name, String title, String artist, String album, String genre, int seconds) throws IOException {
        File file = new File(dir, name);
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        // One second of audio is 1000 bytes of silence. For example, seconds = 40 gives a
        // 40000-byte data block after the header.
        int size = seconds * 1000;
        header.putInt(0x46464952).putInt(36 + size).putInt(0x45564157).putInt(0x20746d66).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(1000).putInt(1000).putShort((short) 1)
                .putShort((short) 8).putInt(0x61746164).putInt(size);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(header.array());
            out.write(new byte[size]);
        }
        long id = rows.size() + 1;
        // The album id comes from the album name's hash modulo 1000, so tracks with the same album
        // name share an id. The duration is stored in milliseconds.
        rows.add(new Object[]{id, (long) (Math.abs(album.hashCode()) % 1000), title, seconds * 1000L, artist, album, file.getPath()});
        genres.add(genre);
        return file;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        List<String> path = uri.getPathSegments();
        // Genre lookups for one track arrive as .../media/<id>/genres, and the id maps back to
        // list index id - 1. A track added with a null genre yields an empty cursor.
        if (path.size() == 5 && path.get(4).equals("genres")) {
            MatrixCursor c = new MatrixCursor(new String[]{"name"});
            String genre = genres.get(Integer.parseInt(path.get(3)) - 1);
            if (genre != null) c.addRow(new Object[]{genre});
            return c;
        }
        // Any other URI gets null. The projection, selection and sort order are ignored.
        if (!uri.equals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI)) return null;
        MatrixCursor c = new MatrixCursor(COLUMNS);
        List<Object[]> sorted = new ArrayList<>(rows);
        // Rows are always returned sorted by title, ignoring case, whatever order they were added
        // in.
        sorted.sort((a, b) -> ((String) a[2]).compareToIgnoreCase((String) b[2]));
        for (Object[] row : sorted) c.addRow(row);
        return c;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
