/*
 * Builds image URLs from server image tags, reads pixel sizes encoded in those tags and turns them
 * into on-screen sizes, and converts, decodes and compresses bitmaps. Tags pass through
 * getImageBaseUrl, which trims them and adds NetConfig's prefix, before a style suffix is
 * appended. parseImageSize feeds isLongImage, getDisplaySize and calcImageSize, and the
 * screen-based sizes read the application singleton's display metrics. For uploads, compressImage
 * decodes a down-sampled bitmap via decodeSampledBitmap and calculateInSampleSize. It then
 * re-encodes the bitmap as JPEG at falling quality until it fits the target size.
 */
package com.talrator.gege.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.widget.ImageView;

import com.android.mglibrary.imageloader.MGImageLoader;
import com.android.mglibrary.util.MGLogUtil;
import com.android.mglibrary.util.MGViewUtil;
import com.talrator.gege.AppApplication;
import com.talrator.gege.R;
import com.talrator.gege.config.NetConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageLoaderUtils {


    public static final int MAX_IMAGE_WIDTH = 508;          //图片的最大宽度
    public static final int MAX_IMAGE_HEIGHT = 750;         //图片的最大高度

    /**
     * Fractions of the screen width used by getDisplaySize. For a landscape image, width is capped
     * by LARGE_SCALE and height by SMALL_SCALE; otherwise the two are swapped.
     */
    private static final float LARGE_SCALE = 0.616F;
    private static final float SMALL_SCALE = 0.464F;


    public static String drawableUri(@DrawableRes int resId) {
        return "drawable://" + resId;
    }

    public static String fileUri(String path) {
        return "file://" + path;
    }

    /**
     * 在原图URL基础上拼接旋转参数
     *
     * @param url
     * @return
     */
    public static String getAutoOrientUrl(String url) {
        return getImageBaseUrl(url) + "?imageMogr2/auto-orient";
    }

    /**
     * 拼接styleforum样式的图片URL
     *
     * @param url 图片的地址
     * @return
     */
    public static String getStyleForumImageUrl(String url) {
        return getImageBaseUrl(url) + "/styleforum.jpg";
    }

    /**
     * 图片合成长图的URL
     *
     * @param url
     * @return
     */
    public static String getForumLongImageUrl(String url) {
        return getImageBaseUrl(url) + "/forumlong.jpg";
    }

    /**
     * 是否上传的GIF图片
     *
     * @param xtag
     * @return
     */
    public static boolean isGif(String xtag) {
        // Only checks whether the tag text contains ".gif" anywhere; a null tag throws.
        return xtag.contains(".gif");
    }

    /**
     * 长图判断
     *
     * @param xtag
     * @return
     */
    public static boolean isLongImage(String xtag) {
        // E.g. on a 1920-pixel-high screen a 400x2000 tag counts as long (2000 > 1920 and 2000 >
        // 1200), while 800x2000 does not. A tag without a size parses as 0x0 and is not long.
        int[] params = parseImageSize(xtag);
        int width = params[0];
        int height = params[1];
        return height > ViewUtil.getScreenHeight() && height > width * 3;
    }

    /**
     * Tags longer than this are cut to their first 28 characters before the prefix is added, so
     * any text after that is not part of the URL.
     */
    private static final int MAX_TAG_LENGTH = 28;

    /**
     * 拼接图片地址前缀
     *
     * @param tag
     * @return
     */
    public static String getImageBaseUrl(String tag) {
        if (TextUtils.isEmpty(tag)) return "";
        if (tag.length() > MAX_TAG_LENGTH) tag = tag.substring(0, MAX_TAG_LENGTH);
        return NetConfig.IMAGE_URL_PREFIX + tag;
    }

    /**
     * 根据单图或九图取出对应尺寸的图片
     *
     * @param ctx
     * @param tag
     * @param isDisplay true:单图后缀，false:九图后缀
     * @return
     */
    public static String getSuffixedImageUrl(Context ctx, String tag, boolean isDisplay) {
        // Single-image display and nine-grid thumbnails use different suffix strings from
        // resources, appended to the same base URL.
        String suffix = ctx.getResources().getString(isDisplay ? R.string.single_pic_suffix : R.string.nine_pic_suffix);
        return getImageBaseUrl(tag) + suffix;
    }

    /**
     * 从URL解析图片真实尺寸
     *
     * @param xtag 图片地址
     * @return 一个长度为2的整数数组。索引0为图片宽度，索引1为图片高度
     */
    public static int[] parseImageSize(String xtag) {
        // Expects the size as the second-to-last underscore-separated part, e.g.
        // "abc_640x960_xyz.jpg" gives {640, 960}. A tag with no underscore has one part, so the
        // index fails and {0, 0} is returned. A malformed size such as "640" or "axb" throws from
        // the array access or parseInt to the caller.
        String[] items = xtag.split("_");
        String size;

        try {
            size = items[items.length - 2];
        } catch (Exception e) {
            e.printStackTrace();
            return new int[]{0, 0};
        }
        String[] params = size.split("x");
        int width = Integer.parseInt(params[0]);
        int height = Integer.parseInt(params[1]);
        return new int[]{width, height};
    }

    /**
     * 根据真实尺寸和设置在APP上的尺寸比例算出需获取图片宽高
     * 判断要显示的图片是横图还是竖图
     *
     * @param imageAddress 图片地址
     * @return
     */
    public static int[] getDisplaySize(String imageAddress) {

        float screenWidth = MGViewUtil.getDisplayMetrics(AppApplication.getInstance()).widthPixels;

        int[] params = ImageLoaderUtils.parseImageSize(imageAddress);
        int realWidth = params[0];
        int realHeight = params[1];
        // A square image counts as portrait.
        boolean isHorizontal = realWidth > realHeight;
        float largeScale = isHorizontal ? LARGE_SCALE : SMALL_SCALE;
        float smallScale = isHorizontal ? SMALL_SCALE : LARGE_SCALE;
        //图片显示区域的最大Width值
        int maxWidth = (int) (screenWidth * largeScale);
        // Each side is clamped separately to its maximum and never enlarged, so the aspect ratio
        // can change. E.g. for a 1080-pixel-wide screen and a 1200x800 image, maxWidth is
        // (int)(1080*0.616)=665 and maxHeight (int)(1080*0.464)=501, giving {665, 501}.
        int displayWidth = maxWidth > realWidth ? realWidth : maxWidth;
        //图片显示区域的最大Height值
        int maxHeight = (int) (screenWidth * smallScale);
        int displayHeight = maxHeight > realHeight ? realHeight : maxHeight;

        MGLogUtil.debug("singlePic", "imageAddress>>>>>" + imageAddress + "\nscreenWidth>>>>" + screenWidth + "\n" +
                "realWidth>>>" + realWidth + "\nrealHeight>>>>>" + realHeight + "\n" +
                "maxWidth>>>>>>" + maxWidth + "\n" +
                "displayWidth>>>>>" + displayWidth + "\n" +
                "maxHeight>>>>>" + maxHeight + "\n" +
                "displayHeight>>>>>" + displayHeight
        );

        return new int[]{displayWidth, displayHeight};
    }

    /**
     * Caps the tag's size by width and height when those are positive, then scales the image to
     * the full screen width, keeping the capped aspect ratio. E.g. screen width 1080 and a 540x960
     * tag with no caps give {1080, 1920}. A width cap of 270 gives 1080/270*960 = 3840 as the
     * height.
     */
    public static int[] calcImageSize(String xtag, int width, int height) {

        int[] params = parseImageSize(xtag);
        Integer realWidth = width > 0 ? (params[0] > width ? width : params[0]) : params[0];
        Integer realHeight = height > 0 ? (params[1] > height ? height : params[1]) : params[1];

        //去加载图片的高度要显示多少
        MGLogUtil.debug("photoUrl", realWidth + "=====" + realHeight);
        //手机屏幕的width
        float screenWidth = MGViewUtil.getDisplayMetrics(AppApplication.getInstance()).widthPixels;//屏幕像素
        MGLogUtil.debug("photoUrl", "screenWidth  " + screenWidth);

        //图片宽度固定效果缩放,适应当前控件
        float displayHeight = (screenWidth / realWidth) * realHeight;
        MGLogUtil.debug("photoUrl", "imgHeight  " + displayHeight);

        return new int[]{(int) screenWidth, (int) displayHeight};
    }

    /**
     * 加载90x90的头像，地址为空时显示默认头像
     *
     * @param avatar
     * @param imageAvatar
     */
    public static void loadAvatar(String avatar, ImageView imageAvatar) {
        // Empty or null avatars, and an empty base URL, show the default delivery avatar;
        // otherwise the 90x90 style of the image is loaded.
        if (!TextUtils.isEmpty(avatar)) {
            String baseUrl = ImageLoaderUtils.getImageBaseUrl(avatar);
            if (!TextUtils.isEmpty(baseUrl)) {
                MGImageLoader.display(imageAvatar, baseUrl + "/style90x90.png");
            } else {
                imageAvatar.setImageResource(R.drawable.icon_default_delivery_avatar);
            }
        } else {
            imageAvatar.setImageResource(R.drawable.icon_default_delivery_avatar);
        }
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // A BitmapDrawable hands back its own bitmap, so recycling the result also affects the
        // drawable.
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Uses the current bounds when set, else the intrinsic size; sizes of 0 or less, such as
        // the -1 intrinsic size of a colour drawable, become 1 pixel.
        int width = !drawable.getBounds().isEmpty() ? drawable.getBounds().width()
                : drawable.getIntrinsicWidth();
        int height = !drawable.getBounds().isEmpty() ? drawable.getBounds().height()
                : drawable.getIntrinsicHeight();
        Bitmap.Config config = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = Bitmap.createBitmap(width <= 0 ? 1 : width, height <= 0 ? 1 : height,
                config);
        MGLogUtil.info("Bitmap width - Height :", width + " : " + height);

        Canvas canvas = new Canvas(bitmap);
        // Drawing needs bounds that match the canvas; this call leaves the drawable's bounds set
        // to the bitmap size afterwards.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    public static byte[] bitmapToJpegBytes(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Encodes at JPEG quality 100; JPEG keeps no alpha channel.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);

        MGLogUtil.debug("stream", "size:////" + stream.toByteArray().length / 1024);

        return stream.toByteArray();
    }

    /**
     * Returns the smaller of the two rounded scale-down ratios, so neither side falls far below
     * the request. E.g. for a 3000x4000 image against 720x1280, heightRatio is round(3.125)=3 and
     * widthRatio round(4.17)=4, so 3 is chosen. Images no larger than the request on both sides
     * get 1, and a ratio that rounds to 0 is treated by the decoder as 1.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize;
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;

        if (height > reqHeight || width > reqWidth) {

            // Calculate ratios of height and width to requested height and width
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);

            // Choose the smallest ratio as inSampleSize value, this will guarantee
            // a final image with both dimensions larger than or equal to the
            // requested height and width.
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        } else {
            inSampleSize = 1;
        }

        return inSampleSize;
    }

    /**
     * Decodes twice. The first pass with inJustDecodeBounds only fills outWidth and outHeight
     * without allocating pixels. The real decode then uses the sample size computed for a 720x1280
     * target. An unreadable file gives null.
     */
    private static Bitmap decodeSampledBitmap(String filePath) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, 720, 1280);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * 压缩图片
     *
     * @param ctx
     * @param filePath  图片地址
     * @param targetKbs 目标kb
     * @return
     */
    public static File compressImage(Context ctx, String filePath, int targetKbs) {
        Bitmap image = decodeSampledBitmap(filePath);

        // Output goes to a temp folder in app-private storage, named with the current millis and
        // the source file name to keep successive results apart.
        File dirFile = new File(ctx.getFilesDir().getPath() + "/" + "temp");
        if (!dirFile.exists()) {
            //不存在文件夹创建它
            dirFile.mkdirs();
        }
        float picQuality = 1f;
        int count = 0;
        File file = new File(dirFile + "/" + System.currentTimeMillis() + "_" + new File(filePath).getName());
        // Each pass rewrites the file from scratch at quality 80 times picQuality, which shrinks
        // by 0.8 per pass: 80, 64, 51, 40, 32 and so on. It stops when the size in whole kilobytes
        // is at most targetKbs; sizes are truncated, so a 1023-byte file counts as 0 KB. A null
        // bitmap leaves an empty file and ends after one pass, and an IOException stops the loop.
        do {
            FileOutputStream fos = null;
            try {
                if (file.exists()) {
                    MGLogUtil.debug("file", "before  size:////" + file.length() / 1024);
                    file.delete();
                }
                file.createNewFile();
                fos = new FileOutputStream(file);
                if (image != null) {
                    image.compress(Bitmap.CompressFormat.JPEG, (int) (80f * picQuality), fos);
                }
                picQuality *= 0.8;
                fos.flush();

                count++;

                MGLogUtil.debug("file", "after size:////" + (file.length() / 1024));
            } catch (IOException e) {
                e.printStackTrace();
                break;
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } while (file.length() / 1024 > targetKbs);

        // Orientation is copied from the source's EXIF data, since Bitmap.compress writes no EXIF.
        BitmapUtil.copyExifOrientation(filePath, file.getAbsolutePath());

        MGLogUtil.debug("file", " final size:////" + (file.length() / 1024) + "compress count://" + count);
        return file;
    }
}
