/*
 * 替身后端（见 Server）的文件部分: basic/uploadFile 把 multipart 段 "file" 存在内存里，
 * 以 GET <base>outdoor/upload/<key>.jpg 取回；<base>outdoor/img/<任意名> 现场生成一张占位图（代替图片服务器上的封面、头像、轮播图）。
 */
package outdoor.api;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import static outdoor.api.Server.*;

class Uploads {

    static void register() {
        on("basic/uploadFile", r -> {
            byte[] bytes = r.file("file");
            check(bytes != null && bytes.length > 0, "请选择要上传的图片");
            String key = "f" + newId();
            uploads.put(key, bytes);
            System.out.println("[upload] " + key + " <- " + r.fileName("file") + ", " + bytes.length + " 字节");
            return ok(obj("url", url(key), "key", key));
        });
        files("/outdoor/upload/", name -> uploads.get(name.replaceFirst("\\.jpg$", "")));
        files("/outdoor/img/", Uploads::picture);
    }

    /** 上传的 key（或已是完整 URL）→ 绝对 URL；未知的 key 为 null。 */
    public static String url(String keyOrUrl) {
        if (keyOrUrl == null || keyOrUrl.startsWith("http"))
            return keyOrUrl;
        return uploads.containsKey(keyOrUrl) ? base() + "outdoor/upload/" + keyOrUrl + ".jpg" : null;
    }

    /** 按名字取色的山形占位图 (PNG)。 */
    static byte[] picture(String name) throws IOException {
        BufferedImage img = new BufferedImage(480, 320, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        Color c = Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.4f, 0.9f);
        g.setColor(c);
        g.fillRect(0, 0, 480, 320);
        g.setColor(c.darker());
        g.fillPolygon(new int[]{0, 150, 260, 360, 480, 480, 0}, new int[]{260, 110, 200, 140, 230, 320, 320}, 7);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
