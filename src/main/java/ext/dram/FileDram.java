/*
 * Handles audio and image files for the app, using Aliyun OSS for storage. getMusicTime reads an
 * audio file's length as minutes:seconds. converFile copies a multipart upload to a temp file and
 * recompresses it. filterImgBase64ToUrlByHtml replaces inline base64 images in HTML with presigned
 * OSS links. Both image paths write to a temp file named by a random UUID plus a checked
 * extension, then rewrite it at 0.4 output quality. All uploads go to one fixed bucket, and every
 * link shares an expiry computed once when the object is created.
 */
package ext.dram;

import cn.hutool.core.codec.Base64;
import cn.hutool.core.lang.UUID;
import cn.hutool.core.text.StrFormatter;
import cn.hutool.core.util.StrUtil;

import com.aliyun.oss.OSSClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.Date;

import jodd.jerry.Jerry;
import jodd.util.StringUtil;
import jodd.util.Wildcard;

import net.coobird.thumbnailator.Thumbnails;

import org.apache.tomcat.util.http.fileupload.IOUtils;
import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.AudioHeader;
import org.jaudiotagger.audio.exceptions.CannotReadException;
import org.jaudiotagger.audio.exceptions.InvalidAudioFrameException;
import org.jaudiotagger.audio.exceptions.ReadOnlyFileException;
import org.jaudiotagger.tag.TagException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.multipart.MultipartFile;

@Component
public class FileDram {

    @Autowired
    private OSSClient oss;
    private final String bucketName = "startlight";

    // presigned URLs stay valid for ten years
    Date expiration = new Date(new Date().getTime() + 315360000000L);


    /**
     * 根据音频文件获取音频时间
     */
    public String getMusicTime(File file) {

        try {
            // AudioFileIO picks its reader from the file's extension, so a file without a
            // recognised suffix fails here.
            AudioFile read = AudioFileIO.read(file);
            AudioHeader audioHeader = read.getAudioHeader();

            // 从总秒数里扣掉分钟后，得到当前秒数
            int seconds = audioHeader.getTrackLength() % 60;
            // 总秒数除 60 得到分钟数
            int min = audioHeader.getTrackLength() / 60;
            // Seconds are padded to two digits: a 125-second track gives "2:05". Read failures
            // print the stack trace and return null.
            return StrUtil.format("{}:{}", min, StrUtil.padPre(String.valueOf(seconds), 2, '0'));
        } catch (CannotReadException | IOException | TagException | ReadOnlyFileException | InvalidAudioFrameException e) {
            // Errors are only printed, and callers get null, which they must check for.
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 转化文件
     */
    public File converFile(MultipartFile file) throws IOException {
        // The suffix keeps the dot, so "a.mp3" gives ".mp3". A name without a dot gets no suffix.
        int dot = file.getOriginalFilename().lastIndexOf(".");
        String suffix = dot < 0 ? "" : file.getOriginalFilename().substring(dot);
        // The suffix becomes part of the temp file name, so a slash in it could place the file
        // outside the temp directory. Such names are rejected before anything is written.
        if (!isPlainNamePart(suffix)) {
            throw new IOException("invalid file name: " + file.getOriginalFilename());
        }
        // A fresh UUID gives each upload its own file, so two uploads with the same original name
        // do not overwrite each other.
        File filetemp = new File(System.getProperty("java.io.tmpdir"), StrFormatter.format("{}{}", UUID.fastUUID().toString(), suffix));
        // The upload is written to the temp file, then compressed in place. It is not deleted
        // here, so the caller owns it.
        try (FileOutputStream st = new FileOutputStream(filetemp)) {
            IOUtils.copy(file.getInputStream(), st);
        }
        try {
            // scale(1) keeps the pixel size and only the quality drops. For non-image uploads
            // Thumbnails throws, the catch ignores it, and the plain copy is returned.
            Thumbnails.of(filetemp)
                    .scale(1)
                    .outputQuality(0.4f)
                    .toFile(filetemp);
        } catch (Exception e) {
            // compression is best effort
        }
        return filetemp;
    }


    /**
     * 过滤html中图片
     */
    public String filterImgBase64ToUrlByHtml(String html) {

        Jerry $doc = Jerry.jerry(html);
        $doc.$("img").forEach(img -> {
            String base64 = img.attr("src");
            // Only src values beginning with data:image are rewritten, so ordinary image links
            // stay as they are.
            if (!Wildcard.match(base64, "data:image*")) {
                return;
            }
            // The extension comes from the MIME type. For "data:image/png;base64,...", splitting
            // on ";" gives "data:image/png", and the part after "/" is "png".
            String exname = StringUtil.split(base64, ";")[0].split("/")[1];
            if (!isPlainNamePart(exname)) {
                return;
            }
            File filetemp = new File(System.getProperty("java.io.tmpdir"), StrFormatter.format("{}.{}", UUID.fastUUID().toString(), exname));
            // The base64 payload after the comma is decoded into the temp file.
            Base64.decodeToFile(base64.split(",")[1], filetemp);

            try {
                Thumbnails.of(filetemp)
                        .scale(1)
                        .outputQuality(0.4f)
                        .toFile(filetemp);
            } catch (Exception e) {
                // compression is best effort
            }

            // Keys sit under base64Convert/ and reuse the UUID file name, so each image gets its
            // own object.
            String key = StrFormatter.format("{}/{}", "base64Convert", filetemp.getName());
            oss.putObject(bucketName, key, filetemp);

            // The signed link uses the shared expiry instant, not one computed per call.
            URL url = oss.generatePresignedUrl(bucketName, key, expiration);
            img.attr("src", url.toString());
        });

        // The whole document is serialized back to HTML with the rewritten src attributes.
        return $doc.htmlAll(true);
    }

    /**
     * Rejects any part containing a forward slash, a backslash or the platform separator. An empty
     * part passes.
     */
    private static boolean isPlainNamePart(String part) {
        return part.indexOf('/') < 0 && part.indexOf('\\') < 0 && part.indexOf(File.separatorChar) < 0;
    }

}
