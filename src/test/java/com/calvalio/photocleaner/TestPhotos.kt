/*
 * Draws the fixture photos with java.awt and ImageIO and gives each file a fixed modification
 * time, so their age order is a, b, c, c2, gray, e, from oldest to newest. b.png is a byte copy of
 * a.png, c2.jpg a JPEG re-encoding of c.png, and bad.jpg is text no decoder reads.
 */
package com.calvalio.photocleaner

import java.awt.Color
import java.awt.Graphics2D
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/** Photos made by the tests: a.png = b.png, c.png and its JPEG copy c2.jpg, gray.png, e.png, bad.jpg (text). */
object TestPhotos {
    fun make(dir: File): File {
        val now = System.currentTimeMillis()
        write(dir, "a.png", now - 50_000) { bg(Color(0, 0, 128)); color = Color.ORANGE; fillOval(20, 20, 90, 110); color = Color.GREEN; fillRect(120, 20, 70, 120) }
        // copyTo keeps the bytes, so both files share an MD5; the later timestamp makes b.png the
        // newer copy.
        File(dir, "a.png").copyTo(File(dir, "b.png")).setLastModified(now - 40_000)
        val c = write(dir, "c.png", now - 30_000) { bg(Color.YELLOW); color = Color.RED; fillRect(0, 0, 100, 75); color = Color.BLUE; fillOval(110, 70, 70, 70) }
        // The JPEG encoding changes pixels slightly, so c2.jpg differs from c.png in bytes but
        // stays visually close.
        ImageIO.write(c, "jpg", File(dir, "c2.jpg"))
        File(dir, "c2.jpg").setLastModified(now - 20_000)
        // Both colours have equal channels, so every pixel counts as grey.
        write(dir, "gray.png", now - 10_000) { bg(Color(50, 50, 50)); color = Color(200, 200, 200); fillPolygon(intArrayOf(20, 100, 180), intArrayOf(140, 10, 140), 3) }
        write(dir, "e.png", now) { bg(Color.WHITE); color = Color(128, 0, 128); fillRect(20, 20, 40, 110); color = Color(0, 128, 128); fillRect(100, 60, 90, 40) }
        File(dir, "bad.jpg").writeText("not an image")
        return dir
    }

    fun write(dir: File, name: String, modified: Long, draw: Graphics2D.() -> Unit): BufferedImage {
        // TYPE_INT_RGB has no alpha, which lets ImageIO write the same image as JPEG as well as
        // PNG.
        val image = BufferedImage(200, 150, BufferedImage.TYPE_INT_RGB)
        image.createGraphics().apply(draw).dispose()
        val file = File(dir, name)
        ImageIO.write(image, file.extension, file)
        // Set after writing, since writing the file stamps it with the current time.
        file.setLastModified(modified)
        return image
    }

    private fun Graphics2D.bg(c: Color) { color = c; fillRect(0, 0, 200, 150) }
}
