/*
 * Renders a set of characters into one square texture for drawing text. Callers register
 * characters with addCharacters, then call buildAtlas. buildAtlas measures each glyph and picks a
 * power-of-two size from 256 up that fits the rows. It optionally draws a logo and a logo-text
 * strip behind each row, draws the glyphs left to right with wrapping and records each glyph's
 * rectangle with rows counted from the texture bottom. The bitmap is then uploaded into output.
 * measureCharacters maps a string to its registered glyphs with fresh widths.
 */
package com.renronor.sdk.android.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class TextAtlas {
    public TextAtlas(
            Owned owner,
            int fontSize,
            Color textColor,
            boolean showLogo,   // 是否显示logo
            Color backgroundColor
    ) {
        this.textColor = textColor;
        this.showLogo = showLogo;
        this.backgroundColor = backgroundColor;
        // Starts with index 0; buildAtlas sets index 1 once the texture is uploaded.
        output = new BufferView(owner, 0);
        this.fontSize = fontSize;
        this.paint = new Paint();
        this.paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        this.paint.setFilterBitmap(true);
        this.paint.setAntiAlias(true);
        Typeface typeface = Typeface.create("黑体", Typeface.BOLD);
        // Packs the float channels into an ARGB int, truncating channel*255, so 0.5 becomes 127.
        this.paint.setColor(
                ((int) (this.textColor.rgba[3] * 0xFF)) << 24 |
                        ((int) (this.textColor.rgba[0] * 0xFF)) << 16 |
                        ((int) (this.textColor.rgba[1] * 0xFF)) << 8 |
                        ((int) (this.textColor.rgba[2] * 0xFF))
        );
        this.paint.setTypeface(typeface);

        this.paint.setTextSize(this.fontSize);
        this.fontMetrics = this.paint.getFontMetrics();
        this.lineHeight = (int) (this.fontMetrics.bottom - this.fontMetrics.top);
    }
    // 字符块
    public final class Glyph{
        public char character; // 字符

        public int left, top, right, bottom; // 纹理中的字符矩形（纵坐标自纹理底部起算）
        public int advance; // 渲染宽度
    }
    // 需要考虑的功能为：我们需要多少个字符的字体纹理，他们的渲染矩形是多少，需要多少个精灵(字符)

    private int fontSize; // 字体大小
    private Paint paint; // 画笔

    /**
     * Keyed by character, so repeats share one Glyph. Drawing and rowCount both walk this map's
     * iteration order, which keeps their wrapping in step.
     */
    private HashMap<Character, Glyph> glyphs = new HashMap<Character, Glyph>();

    private Paint.FontMetrics fontMetrics;
    public int lineHeight;
    private Color textColor;
    public final boolean showLogo;
    private Color backgroundColor;
    /**
     * Already-registered characters are skipped. New glyphs have no rectangle until buildAtlas
     * runs again.
     */
    public final void addCharacters(String characters) {
        final int length = characters.length();
        for (int i = 0; i != length; ++i) {
            final char c = characters.charAt(i);
            final Glyph g = glyphs.get(c);
            if (g == null) {
                Glyph glyph = new Glyph();
                glyph.character = c;
                glyphs.put(c, glyph);
            }
        }
    }

    /**
     * Every character must already have been added; an unknown one makes get return null and the
     * advance assignment throws NullPointerException. Repeated characters return the same Glyph
     * object several times.
     */
    public final List<Glyph> measureCharacters(String characters) {
        final int length = characters.length();
        final ArrayList<Glyph> glyphs = new ArrayList<Glyph>(length);
        for (int i = 0; i != length; ++i) {
            final char c = characters.charAt(i);
            final Glyph glyph = this.glyphs.get(c);
            // 测量
            glyph.advance = (int) this.paint.measureText(c + "");
            glyphs.add(glyph);
        }
        return glyphs;
    }

    public Indexed output; // 纹理
    public int textureSize;

    public final void buildAtlas(GlRenderer context) {
        for (Glyph glyph : glyphs.values()) {
            glyph.advance = (int)this.paint.measureText(glyph.character + "");
        }
        // The context must be an AndroidRenderer. Both logo images are loaded even when showLogo
        // is false, but they are drawn only when it is true.
        Bitmap logoBitmap = ((AndroidRenderer) context).loadTexture(logoPath);
        Bitmap logoTextBitmap = ((AndroidRenderer) context).loadTexture(logoTextPath);
        // Starts at 256 and doubles until the rows the glyphs wrap into, the logo height and a gap
        // of one pixel per 256 fit. Example: fontSize 32, lineHeight 37 and three rows with no
        // logo need 39*3+1 = 118, so the size stays 256.
        this.textureSize = 256;
        int textPos = showLogo ? logoBitmap.getHeight() : 0;
        // Integer division: fontSize 64 gives 2, so rows are lineHeight + 4 pixels tall; below 32
        // the padding is 0.
        int sizer = fontSize/32;
        int one = textureSize/256;
        while ((lineHeight + (sizer<<1)) * rowCount(textureSize)+ (textPos+one)> textureSize) {
            this.textureSize <<= 1;
            one = textureSize/256;
        }
        Canvas canvas = new Canvas();
        canvas.drawColor(0);
        Bitmap text = Bitmap.createBitmap(this.textureSize, this.textureSize, Bitmap.Config.ARGB_8888);
        canvas.setBitmap(text);
        // Fills the whole bitmap with the background color, each float channel scaled by 255 and
        // truncated.
        canvas.drawARGB((int) (this.backgroundColor.rgba[3] * 0xFF), (int) (this.backgroundColor.rgba[0] * 0xFF),
                (int) (this.backgroundColor.rgba[1] * 0xFF), (int) (this.backgroundColor.rgba[2] * 0xFF));

        // 开始绘制了
        int x = 0;
        // The first text row starts below the logo area plus one gap of `one` pixels.
        int y = textPos + one;
        // 渲染Logo
        if(showLogo){
            canvas.drawBitmap(logoBitmap,null, new Rect(0,0,240,125),null);
            // The logo-text image is stretched across the full width behind the first text row;
            // each wrapped row gets its own copy below.
            canvas.drawBitmap(logoTextBitmap,null, new Rect(0,textPos+one,this.textureSize,textPos+one+lineHeight+(sizer<<1)),null);
        }
        for(final Glyph glyph: glyphs.values()) {
            final char c = glyph.character;
            final int advance = glyph.advance;
            // 是否需要换行了
            if (x + advance >= this.textureSize) {
                y += (lineHeight + (sizer<<1));
                x = 0;
                if(showLogo) {
                    canvas.drawBitmap(logoTextBitmap, null, new Rect(0, y, this.textureSize, y + lineHeight + (sizer << 1)),null);
                }
            }
            // fontMetrics.top is negative, so the baseline sits below y. Example: y 1, top -30 and
            // sizer 1 give a baseline of 32.
            canvas.drawText(c + "", x, y - fontMetrics.top+sizer, this.paint);
            glyph.left = x;
            // Rows are flipped to count from the bottom, and right is inclusive. Example: size
            // 256, y 1, sizer 1 and lineHeight 37 give top 253 and bottom 217.
            glyph.top = this.textureSize - (y + 1+sizer);
            glyph.right = x + advance - 1;
            glyph.bottom = this.textureSize - (y + lineHeight +sizer);

            x += advance;
        }

        // 创建纹理
        ((BufferView) this.output).textureId.setValue(AndroidRenderer.uploadTexture(text));
        this.output.index = 1;
    }

    // The rows the loop below fills at this texture size, wrapping where it wraps.
    private int rowCount(int size) {
        int rows = 1, x = 0;
        for (Glyph glyph : glyphs.values()) {
            if (x + glyph.advance >= size) {
                rows++;
                x = 0;
            }
            x += glyph.advance;
        }
        return rows;
    }

    public static boolean flipTexcoords = true;
    private static String defaultLogoPath="shop_logo.png";
    private static String defaultLogoTextPath="shop_logo_text.png";
    private String logoPath = defaultLogoPath;
    private String logoTextPath = defaultLogoTextPath;
}
