/*
 * Builds ffmpeg command lines and runs them through RxFFmpegInvoke to extract frames, compress a
 * background video, grab cover and transition stills, turn an image or a video into a fixed-size
 * clip, crop clips, concatenate clips, overlay a cover and add audio. Most methods start their
 * command asynchronously with a new FFmpegTaskSubscriber that gets an output path, the caller's
 * Handler and a processId. Each of those launches stores its subscriber in one static field, so
 * cancelTask can only reach the latest one. Five methods first consume the one-shot
 * AppConfig.cancelNextTask flag. Fixed output names under AppConfig.workDir are overwritten on
 * each call because every command passes -y.
 */
package com.dralania.showtime.mememaker.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Message;

import app.config.AppConfig;

import com.dralania.showtime.mememaker.base.MyApplication;
import com.dralania.showtime.mememaker.bean.AudioBean;

import io.microshow.rxffmpeg.RxFFmpegInvoke;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * ffmpeg指令工具类
 */

public class FFmpegUtils {

    private static String TAG = "FFmpegUtils";

    /**
     * Holds the subscriber of the most recently launched asynchronous command. Each launch
     * overwrites it, so cancelTask can dispose only that last one, and the field is shared by all
     * callers because it is static.
     */
    private static FFmpegTaskSubscriber subscriber;

    /**
     * 提取帧图片
     *
     * @param destPath  生成图片的路径
     * @param srcPath   要处理的视频地址
     * @param handler   handler 添加变量，传入下一个任务需要操作的工作内容
     * @param processId 任务标识
     */
    public static void extractFrames(String destPath, String srcPath, Handler handler, int processId) {

        // cancelNextTask is one-shot: the first task that sees it clears it and returns without
        // running ffmpeg or messaging the handler.
        if (AppConfig.cancelNextTask) {
            AppConfig.cancelNextTask = false;
            return;
        }

        // The destination folder is deleted and recreated so that frames from an earlier run
        // cannot mix with this run's numbering. mkdir creates only the last path level, so the
        // parent folder must already exist.
        File file = new File(destPath);
        if (file.exists()) {
            FileUtils2.deleteRecursively(file);
            file.mkdir();
        } else {
            file.mkdir();
        }

        // Writes frames at 30 per second as 00001.jpg, 00002.jpg and so on into destPath, with
        // -q:v 10 setting the JPEG quality.
        String compressCommand = "ffmpeg -y -i " + srcPath + " -f image2 -r 30 -q:v 10" +
                " -preset superfast " + destPath + "/%5d.jpg";
        LogUtils.logDebug(TAG, "mergeVideo: " + compressCommand);
        // The argument array comes from splitting on single spaces, so srcPath and destPath must
        // each be one token with no spaces in it. The same holds for every method here that uses
        // split.
        String[] command = compressCommand.split(" ");
        // The subscriber gets destPath, the handler and processId for this command and is kept in
        // the static field for cancelTask.
        subscriber = new FFmpegTaskSubscriber(destPath, handler, processId);
        RxFFmpegInvoke.getInstance().runCommandRxJava(command)
                .subscribe(subscriber);

    }

    /**
     * Stops work in two steps: it disposes the stored subscriber, then calls exit on the shared
     * RxFFmpegInvoke instance. A null field, as before any launch, skips only the first step.
     */
    public static void cancelTask() {
        if (subscriber != null) {
            subscriber.dispose();
        }
        RxFFmpegInvoke.getInstance().exit();
    }

    /**
     * Failures from release are logged and swallowed, so callers go on to build their command
     * after reading metadata.
     */
    private static void releaseRetriever(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (Exception e) {
            LogUtils.logDebug(TAG, "releaseRetriever: " + e.getMessage());
        }
    }

    /**
     * 压缩背景视频
     *
     * @param inPutPath 输入的背景视频原始路径
     * @param handler   handler 添加变量，传入下一个任务需要操作的工作内容
     * @param processId 任务标识
     */
    public static void compressVideo(String inPutPath, Handler handler, int processId) {
        // The output name is fixed, so each call replaces the previous compressionBgVideo.mp4 in
        // workDir. This method does not check cancelNextTask.
        String outPutName = "compressionBgVideo.mp4";
        String outPutPath = AppConfig.workDir + "/" + outPutName;
        // The scale filter forces exactly 960x720, whatever the source aspect ratio. The command
        // is built directly as an array, so no splitting happens here.
        String[] command = {"ffmpeg", "-y", "-i", inPutPath, "-vf",
                "scale=" + 960 + ":" + 720,
                "-preset", "superfast",
                outPutPath};
        subscriber = new FFmpegTaskSubscriber(outPutPath, handler, processId);
        RxFFmpegInvoke.getInstance().runCommandRxJava(command).subscribe(subscriber);
    }

    /**
     * 创建视频封面
     *
     * @param videoPath 视频的地址参数
     * @param handler   handler 添加变量，传入下一个任务需要操作的工作内容
     * @param processId 任务标识
     */
    public static void createCover(String videoPath, Handler handler, int processId) {
        // outPutPath ends with a slash, so appending outPutName gives workDir/cover.jpeg.
        String outPutPath = AppConfig.workDir + "/";
        String outPutName = "cover.jpeg";
        //设置获取图片时的视频起始位置
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(videoPath);
        releaseRetriever(retriever);
        double startTime;
        // A positive templateCoverTime is passed through TimeFormatter.toSeconds and used as the seek
        // position; otherwise 2000 is converted instead.
        if (AppConfig.templateCoverTime > 0) {
            startTime = TimeFormatter.toSeconds(AppConfig.templateCoverTime);
        } else {
            startTime = TimeFormatter.toSeconds(2000);
        }
        String coverPath = outPutPath + outPutName;
        // Because -ss comes after -i, ffmpeg decodes up to startTime and writes the single frame
        // (-vframes 1) found there.
        String command = "ffmpeg -y -i " + videoPath + " -f image2" + " -ss " + startTime + " -vframes 1" +
                " -preset superfast " + coverPath;
        String[] comm = command.split(" ");
        LogUtils.logDebug(TAG, "createCover: " + command);
        subscriber = new FFmpegTaskSubscriber(videoPath, handler, processId);
        RxFFmpegInvoke.getInstance().runCommandRxJava(comm).subscribe(subscriber);
    }

    /**
     * 针对视频转场生成转场效果图片
     *
     * @param videoPath 转场效果主体
     * @param position  转场位置
     */
    public static void makeTransitionImage(String videoPath, int position) {

        if (AppConfig.cancelNextTask) {
            AppConfig.cancelNextTask = false;
            return;
        }

        LogUtils.logDebug(TAG, "makeTransImg: 生成图片的视频路径 " + videoPath + " - " + position);
        String outPutPath = AppConfig.workDir + "/";
        // One still is made per position, so position 3 gives workDir/trans3.jpeg and a repeated
        // position overwrites its file.
        String outPutName = "trans" + position + ".jpeg";
        //设置获取图片时的视频起始位置
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(videoPath);
        releaseRetriever(retriever);
        double startTime;
        // The seek point is the fixed value 100 passed through TimeFormatter.toSeconds, whereas
        // createCover reads its value from AppConfig.
        startTime = TimeFormatter.toSeconds(100);
        String command = "ffmpeg -y -i " + videoPath + " -f image2" + " -ss " + startTime + " -vframes 1" +
                " -preset superfast " + outPutPath + outPutName;
        String[] comm = command.split(" ");
        // Runs through runCommand with a null listener instead of the Rx path. No subscriber is
        // created, the static field is left untouched and no Handler is involved. The map entry
        // below is added whatever ffmpeg's outcome.
        RxFFmpegInvoke.getInstance().runCommand(comm, null);

        // 把生成好的转场效果图片丢进缓存里面
        AppConfig.transitionNames.put(position, outPutPath + outPutName);
    }

    /**
     * 视频拼接函数
     *
     * @param outPutName 输出文件的名字
     * @param fileName   输入列表文件
     * @param handler    handler 添加变量，传入下一个任务需要操作的工作内容
     * @param processId  任务标识
     */
    public static void concatVideos(String outPutName, String fileName,
                                    Handler handler, int processId) {
        if (AppConfig.cancelNextTask) {
            AppConfig.cancelNextTask = false;
            return;
        }

        // Uses ffmpeg's concat demuxer on the list file. -safe 0 lets that list hold unrestricted
        // paths, -c copy joins streams without re-encoding so the inputs must share codec
        // parameters, and -an drops audio from the result.
        String merge = "ffmpeg -y -f concat -safe 0 -i "
                + fileName + " -c copy -an -preset superfast "
                + outPutName;
        LogUtils.logDebug(TAG, "mergeVideo: " + merge);
        String[] command = merge.split(" ");
        subscriber = new FFmpegTaskSubscriber(outPutName, handler, processId);
        RxFFmpegInvoke.getInstance()
                .runCommandRxJava(command)
                .subscribe(subscriber);
    }

    /**
     * 添加封面的方法，把封面图片叠加到视频的开头帧上
     */
    public static void setCover(String inputVideo, String coverAddress, String outputPath,
                                Handler handler, int processId) {
        // The overlay filter, enabled for between(n,0,1), draws the cover image on frames 0 and 1
        // only and leaves the rest of inputVideo unchanged.
        String command = "ffmpeg -y -i " + inputVideo + " -i " +
                coverAddress + " -filter_complex [0:v][1:v]overlay=enable='between(n,0,1)' " +
                outputPath;
        String[] commands = command.split(" ");
        LogUtils.logDebug(TAG, "setCover: " + command);
        subscriber = new FFmpegTaskSubscriber(outputPath, handler, processId);
        RxFFmpegInvoke.getInstance()
                .runCommandRxJava(commands)
                .subscribe(subscriber);
    }

    /**
     * 添加音频的方法
     */
    public static void addAudio(String inputVideo, Handler handler, int processId) {
        if (AppConfig.cancelNextTask) {
            AppConfig.cancelNextTask = false;
            return;
        }

        // Output always goes to workDir/tempA.mp4.
        String outputPath = AppConfig.workDir + "/" + "tempA.mp4";
        // Only the first AudioBean is used, so the list must hold at least one entry. Its path is
        // templateDir and the source filepath joined with no separator, so one of the two must
        // supply the slash.
        AudioBean audioBean = AppConfig.audioList.get(0);
        String localPath = AppConfig.templateDir + audioBean.getSource().getFilepath();
        String audioCommand = "ffmpeg -y -i " + inputVideo + " -i " +
                localPath + " -preset superfast " + outputPath;
        LogUtils.logDebug(TAG, "addAudio: " + audioCommand);
        String[] comm = audioCommand.split(" ");
        subscriber = new FFmpegTaskSubscriber(outputPath, handler, processId);
        RxFFmpegInvoke.getInstance()
                .runCommandRxJava(comm).subscribe(subscriber);
    }

    /**
     * 生成单个视频片段
     *
     * @param srcPath   原视频路径
     * @param dstPath   输出视频路径
     * @param duration  单视频的时长
     * @param width     临时图片命名及任务回调使用的编号
     * @param handler   Handler
     * @param processId 任务id
     */
    public static void createSingleVideo(Context mContext, String srcPath, String dstPath,
                                         long duration, int width, String imgValue,
                                         Handler handler, int processId) {

        if (AppConfig.cancelNextTask) {
            AppConfig.cancelNextTask = false;
            return;
        }

        // Converted before the source check, then reused as the -t value in both branches.
        double singleDuration = TimeFormatter.toSeconds(duration);

        // A missing source ends the call by sending a message with what 48 and arg1 1 straight to
        // the handler. No subscriber is created in that case.
        if (!new File(srcPath).exists()) {
            Message message = new Message();
            message.what = 48;
            message.arg1 = 1;
            handler.sendMessage(message);
            return;
        }

        String[] command;
        LogUtils.logDebug(TAG, "singleVideo: " + new File(srcPath).exists());
        // The branch is chosen by substring match on the path, so any path containing .jpg, .jpeg
        // or .png, even in a folder name, takes the image branch.
        if (srcPath.contains(".jpg")
                || srcPath.contains(".jpeg")
                || srcPath.contains(".png")) {
            // EXIF rotation is applied before zooming, so the crop math below works on the upright
            // picture.
            int rotate = BitmapUtils.readExifRotation(srcPath);
            Bitmap imgBitmap = MediaUtils.decodeSampledBitmap(srcPath);
            if (rotate != 0) {
                imgBitmap = BitmapUtils.rotateBitmap(imgBitmap, rotate, true);
            }
            Bitmap zoomedBitmap = BitmapUtils.zoomBitmap(imgBitmap, true,
                    AppConfig.targetWidthSd, AppConfig.targetHeightSd, 1);
            // The prepared PNG is saved under storage path 2 with width in its name, so width 4
            // gives temp_img_4.png and each item number gets its own file. ffmpeg then reads this
            // file rather than srcPath.
            String outPutPath = FileUtils2.getStoragePath(MyApplication.instance, 2);
            String outPutName = "temp_img_" + width + ".png";
            FileUtils2.saveBitmapToDir(zoomedBitmap, outPutPath, outPutName);
            //按目标宽高比以一条边为基准求出另一条边来进行裁切
            int bitmapHeight = zoomedBitmap.getHeight();
            int bitmapWidth = zoomedBitmap.getWidth();
            String mode;
            // With targetWidthSd 960 and targetHeightSd 720, a 1920x1080 bitmap has ratio 1.78 >
            // 1.33, so cropWidth = 1.333 * 1080 = 1440 and the filter is
            // crop=1440:1080:240:0,scale=960:720, a centred cut. A 1080x1920 bitmap takes the else
            // branch: cropHeight = 0.75 * 1080 = 810, giving crop=1080:810:0:0, which keeps the
            // top band rather than the centre.
            if (bitmapWidth / (double) bitmapHeight
                    > AppConfig.targetWidthSd / (double) AppConfig.targetHeightSd) {
                //按照高为基准，求出宽
                int cropWidth = (int) ((double) AppConfig.targetWidthSd / (double) AppConfig.targetHeightSd *
                        (double) bitmapHeight);
                mode = "crop=" + cropWidth +
                        ":" + bitmapHeight +
                        ":" + (bitmapWidth - cropWidth) / 2 + ":0," +
                        "scale=" + AppConfig.targetWidthSd + ":" +
                        AppConfig.targetHeightSd;
            } else {
                //按照宽为基准，求出高
                int cropHeight = (int) ((double) AppConfig.targetHeightSd / AppConfig.targetWidthSd *
                        (double) bitmapWidth);
                mode = "crop=" + bitmapWidth +
                        ":" + cropHeight +
                        ":0:0" + "," + "scale=" + AppConfig.targetWidthSd + ":" +
                        AppConfig.targetHeightSd;
            }
            // Both bitmaps are recycled only after their sizes have been read, and the isRecycled
            // guards skip a bitmap that is already recycled.
            if (!zoomedBitmap.isRecycled()) {
                zoomedBitmap.recycle();
            }
            if (!imgBitmap.isRecycled()) {
                imgBitmap.recycle();
            }
            List<String> cmdList = new ArrayList<>();
            cmdList.add("ffmpeg");
            cmdList.add("-y");
            // -loop 1 repeats the single image as input, so -t can cut a clip of singleDuration
            // seconds at 30 fps. yuv420p fixes the output pixel format.
            cmdList.add("-loop");
            cmdList.add("1");
            cmdList.add("-i");
            cmdList.add(outPutPath + outPutName);
            cmdList.add("-vf");
            cmdList.add(mode);
            cmdList.add("-t");
            cmdList.add(String.valueOf(singleDuration));
            cmdList.add("-r");
            cmdList.add("30");
            cmdList.add("-pix_fmt");
            cmdList.add("yuv420p");
            cmdList.add("-preset");
            cmdList.add("superfast");
            cmdList.add(dstPath);
            // The list is copied element by element into the array that the Rx call takes, and
            // each argument is logged.
            command = new String[cmdList.size()];
            for (int k = 0; k < cmdList.size(); k++) {
                command[k] = cmdList.get(k);
                LogUtils.logDebug(TAG, "singleVideo: 最终结果 " + command[k]);
            }
        } else {
            MediaMetadataRetriever retr = new MediaMetadataRetriever();
            LogUtils.logDebug(TAG, "singleVideo: " + srcPath +
                    " " + new File(srcPath).exists());
            retr.setDataSource(srcPath);
            // A source that lacks any of these three metadata keys makes Integer.parseInt throw
            // NumberFormatException, which propagates out of this method.
            int firstDegree = Integer.parseInt(retr.extractMetadata(
                    MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            int secondDegree = Integer.parseInt(retr.extractMetadata(
                    MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            int rotation = Integer.parseInt(retr.extractMetadata(
                    MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            releaseRetriever(retr);
            // 旋转90或270度的视频交换宽高
            if (rotation == 90 || rotation == 270) {
                // After the swap, the ratio test below compares the displayed dimensions rather
                // than the stored ones.
                int tmp = firstDegree;
                firstDegree = secondDegree;
                secondDegree = tmp;
            }
            String vfParam;
            // A frame wider than the target gets the same centred crop as the image branch.
            // Otherwise the frame is scaled to the target height and padded left and right. With a
            // 960x720 target and a 1080x1920 clip, newWidth = 1080 / (1920 / 720) = 405, giving
            // scale=405:720,pad=960:720:277:0.
            if (firstDegree / (double) secondDegree >
                    AppConfig.targetWidthSd / (double) AppConfig.targetHeightSd) {
                //比目标更宽：按高求出宽，居中裁切后缩放
                int newWidth = (int) (AppConfig.targetWidthSd / (double) AppConfig.targetHeightSd *
                        secondDegree);
                vfParam = "crop=" + newWidth + ":" + secondDegree
                        + ":" + (firstDegree - newWidth) / 2 + ":0"
                        + ",scale=" + AppConfig.targetWidthSd + ":"
                        + AppConfig.targetHeightSd;
            } else {
                //按目标高缩放，再居中填充到目标尺寸
                int newWidth = (int) (firstDegree /
                        (secondDegree / (double) AppConfig.targetHeightSd));
                vfParam = "scale=" + newWidth + ":" + AppConfig.targetHeightSd
                        + ",pad=" + AppConfig.targetWidthSd + ":"
                        + AppConfig.targetHeightSd
                        + ":" + (AppConfig.targetWidthSd - newWidth) / 2
                        + ":0";
            }

            List<String> cmdList = new ArrayList<>();
            cmdList.add("ffmpeg");
            cmdList.add("-y");
            cmdList.add("-i");
            cmdList.add(srcPath);
            cmdList.add("-vf");
            cmdList.add(vfParam);
            cmdList.add("-t");
            cmdList.add(String.valueOf(singleDuration));
            cmdList.add("-r");
            cmdList.add("30");
            // Video clips get a 1500k bitrate and copy the source audio unchanged, while image
            // clips have no audio input.
            cmdList.add("-b:v");
            cmdList.add("1500k");
            cmdList.add("-acodec");
            cmdList.add("copy");
            cmdList.add("-preset");
            cmdList.add("superfast");
            cmdList.add(dstPath);
            command = new String[cmdList.size()];
            for (int k = 0; k < cmdList.size(); k++) {
                command[k] = cmdList.get(k);
                LogUtils.logDebug(TAG, "singleVideo: 最终结果 " + command[k]);
            }
        }
        // This subscriber constructor also takes width and imgValue, tying the result to the item
        // number and its image value.
        subscriber = new FFmpegTaskSubscriber(width, dstPath, handler, imgValue, processId);
        RxFFmpegInvoke.getInstance()
                .runCommandRxJava(command)
                .subscribe(subscriber);
    }

    /**
     * 裁切视频成切片
     * @param videoPath 视频原始路径
     * @param outPath 视频裁切输出路径
     * @param videoStart 视频裁切开始位置
     * @param videoLength 视频裁切长度
     * @param width 裁切区域的横向起始位置
     * @param x 裁切区域的宽
     * @param y 裁切区域的高
     * @param handler 视频结果传递Handler
     * @param identify 视频标识
     */
    public static void cropVideoClip(String videoPath, String outPath, long videoStart, long videoLength, int width,
                                     int x, int y, Handler handler, int identify) {
        // Start and length both pass through TimeFormatter.toSeconds. Because -ss follows -i
        // below, the seek is done on output by decoding from the start.
        double singleLength = TimeFormatter.toSeconds(videoLength);
        double singleStart = TimeFormatter.toSeconds(videoStart);
        // By the argument order, x and y are the crop's width and height, width is its left offset
        // and the top is fixed at 0. For example, x 540, y 720 and width 100 cut a 540x720 region
        // starting 100 pixels from the left, which is then scaled to the target size.
        String[] mVideoClipCMD = {"ffmpeg", "-y",
                "-i", videoPath, "-vf",
                "crop=" + x +
                        ":" + y +
                        ":" + width + ":0" +
                        "," + "scale=" + AppConfig.targetWidthSd
                        + ":" + AppConfig.targetHeightSd,
                "-ss", String.valueOf(singleStart),
                "-t", String.valueOf(singleLength),
                "-r", "30", "-b:v", "1500k",
                "-acodec", "copy", "-preset", "superfast", outPath};
        LogUtils.logDebug(TAG, "userSingleVideo: " + Arrays.toString(mVideoClipCMD));
        subscriber = new FFmpegTaskSubscriber(outPath, handler, identify);
        RxFFmpegInvoke.getInstance()
                .runCommandRxJava(mVideoClipCMD).subscribe(subscriber);
    }

}
