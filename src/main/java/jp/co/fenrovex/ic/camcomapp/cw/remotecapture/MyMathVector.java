/*
 * Two-point vector used for angle calculations. It stores a start point and an end point, takes
 * its components as end minus start, and measures its direction in degrees. getAngle() gives the
 * direction from the positive x axis as 0 to 360 degrees. getAngle(base) gives this vector's angle
 * relative to another vector, folded toward -180 to 180.
 */
package jp.co.fenrovex.ic.camcomapp.cw.remotecapture;

public class MyMathVector {
    //-------------------------------------------------------------------------
    //  自作ベクトル系
    /**
     * 2つの座標間のベクトル
     */
    float   x0, y0, x1, y1;


    public MyMathVector() {
        x0 = y0 = x1 = y1 = 0.0f;
    }

    /**
     * コンストラクタ
     * @param in_x
     * @param in_y
     */
    public MyMathVector(float in_x, float in_y) {
        set(0.0f, 0.0f, in_x, in_y);
    }

    /**
     * コンストラクタ
     * @param ix0
     * @param iy0
     * @param in_x
     * @param in_y
     */
    public MyMathVector(float ix0, float iy0, float in_x, float in_y)
    {
        /// ひとまず保存
        set(ix0, iy0, in_x, in_y);
    }

    /**
     * The two-argument constructor calls this with a start of (0,0), so its vector is simply
     * (in_x, in_y).
     */
    public void set(float ix0, float iy0, float in_x, float in_y) {
        this.x0 = ix0;
        this.y0 = iy0;
        this.x1 = in_x;
        this.y1 = in_y;
    }

    /**
     * ベクトルのX要素を取得
     * @return
     */
    float   vectorX() {
        return  (this.x1 - this.x0);
    }

    /**
     * ベクトルのY要素を取得
     * @return
     */
    float   vectorY() {
        return  (this.y1 - this.y0);
    }

    /**
     * x軸正方向を0度とした角度(0-360度)を返す
     */
    float   getAngle() {
        float   vX = this.vectorX();
        float   vY = this.vectorY();

        // acos of the normalized x component covers only 0 to 180 degrees. A zero-length vector
        // divides 0 by 0, and the result is NaN.
        double rad = Math.acos(vX / Math.sqrt((vX * vX) + (vY * vY)));

        double degree = (rad / Math.PI) * 180L;

        /// degreeをnormalizeする
        if(vY < 0) {
            // Example: from (0,0) to (0,-1), acos(0) gives 90, and vY < 0 turns the result into
            // 270.
            degree = 360.0 - degree;
        }

        return  (float)degree;
    }


    /**
     * 基線ベクトルに対する角度(-180～180度)を返す
     * @param in_baseVector     基線となるベクトル
     */
    float getAngle(MyMathVector in_baseVector) {

        float degree = getAngle() - in_baseVector.getAngle();
        // Examples: 30 against 10 gives 20 directly. For 10 against 350 the difference is -340, so
        // both angles are remapped to 10 and -10 and the result is 20. For 350 against 10 they
        // become -10 and 10, giving -20.
        if(( 0 <= degree ) && ( degree < 180))
        {
            /// 0-180度の範囲ならそのまま
        }
        else
        {
            /// -180～180 に変換
            float degreeN = getAngle();
            if(degreeN >= 180) {
                degreeN = -1 * (360 - degreeN);
            }

            /// 基線側も -180～180 に変換
            float degreeS = in_baseVector.getAngle();
            if(degreeS >= 180) {
                degreeS = -1 * (360 - degreeS);
            }
            degree = degreeN - degreeS;
        }

        // 180度を超えてきたら必ずそこで反転させてやる
        if(degree >= 180) {
            degree = -1 * (360 - degree);
        }

        return  degree;
    }
}
