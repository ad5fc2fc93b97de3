/*
 * Stand-in for Luban, the photo compressor (top.zibin.luban; me.shaohui.advancedluban's calls are
 * answered by this one class too), which the registries refused. It compresses for real with
 * Android's Bitmap API: a photo within the ignore size (100 KB unless set) is handed back as it
 * is; a larger one is written as a JPEG into the app's cache, its sides halved as often as it
 * takes to bring that JPEG within the ignore size. The work runs off the main thread; the listener
 * hears on the main thread.
 */
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Luban {
    private final Context context;
    private File file;
    private int ignoreKb = 100;
    private OnCompressListener listener;

    private Luban(Context context) {
        this.context = context.getApplicationContext();
    }

    public static Luban with(Context context) {
        return new Luban(context);
    }

    public static Luban compress(Context context, File file) {
        return new Luban(context).load(file.getPath());
    }

    public Luban load(String path) {
        file = new File(path);
        return this;
    }

    public Luban ignoreBy(int kb) {
        ignoreKb = kb;
        return this;
    }

    /** The compression gear: this stand-in has one, so every gear compresses alike. */
    public Luban putGear(int gear) {
        return this;
    }

    public Luban setCompressListener(OnCompressListener listener) {
        this.listener = listener;
        return this;
    }

    public void launch(OnCompressListener listener) {
        setCompressListener(listener).launch();
    }

    public void launch() {
        Handler main = new Handler(Looper.getMainLooper());
        listener.onStart();
        new Thread(() -> {
            try {
                File out = compress();
                main.post(() -> listener.onSuccess(out));
            } catch (IOException | RuntimeException e) {
                main.post(() -> listener.onError(e));
            }
        }).start();
    }

    private File compress() throws IOException {
        if (!file.isFile()) {
            throw new FileNotFoundException(file.getPath());
        }
        long limit = ignoreKb * 1024L;
        if (file.length() <= limit) {
            return file;
        }
        File out = new File(context.getCacheDir(), "luban_" + System.nanoTime() + ".jpg");
        BitmapFactory.Options options = new BitmapFactory.Options();
        for (options.inSampleSize = 1; ; options.inSampleSize *= 2) {
            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
            if (bitmap == null) {
                throw new IOException("not an image: " + file);
            }
            try (OutputStream stream = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            }
            boolean smallest = Math.min(bitmap.getWidth(), bitmap.getHeight()) == 1;
            bitmap.recycle();
            if (out.length() <= limit || smallest) {
                return out;
            }
        }
    }
}
