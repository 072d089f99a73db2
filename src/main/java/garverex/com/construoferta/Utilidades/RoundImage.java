/*
 * Picasso transformation that crops a bitmap to its centred square and returns it drawn as a
 * circle on a new ARGB_8888 bitmap. A 300 by 200 source is cut from x 50, y 0 to a 200 by 200
 * square.
 */
package garverex.com.construoferta.Utilidades;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.squareup.picasso.Transformation;

public class RoundImage implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        int lado = Math.min(source.getWidth(), source.getHeight());
        Bitmap cuadrado = Bitmap.createBitmap(source, (source.getWidth() - lado) / 2, (source.getHeight() - lado) / 2, lado, lado);
        // createBitmap can return the source itself when the crop covers all of it, and that
        // bitmap must not be recycled before drawing.
        if (cuadrado != source) {
            source.recycle();
        }
        Bitmap circulo = Bitmap.createBitmap(lado, lado, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(cuadrado, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        float radio = lado / 2f;
        new Canvas(circulo).drawCircle(radio, radio, radio, paint);
        cuadrado.recycle();
        return circulo;
    }

    @Override
    public String key() {
        return "circle";
    }
}
