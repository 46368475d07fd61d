/*
 * Checks XnlModel's static helpers without an activity: the "#"-joined codec for icon info, the
 * errmsg JSON used for failed logins, and the centred toast helper.
 */
package app.solratix.yyxq.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.view.Gravity;
import android.widget.Toast;

import app.solratix.yyxq.vo.IconInfoVo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class XnlModelTest {

    @Test
    public void iconInfoCodecKeepsFieldOrder() {
        // Eight fields are joined by "#" in this order: infoType, openType, content, path, clType,
        // heartId, judged, index. dictToString writes them back in the same order.
        IconInfoVo vo = XnlModel.stringToDict("1#3#hi#p#4#5#6#2");
        assertEquals(1, vo.getInfoType());
        assertEquals(3, vo.getOpenType());
        assertEquals("hi", vo.getContent());
        assertEquals("p", vo.getPath());
        assertEquals(4, vo.getClType());
        assertEquals(5, vo.getHeartId());
        assertEquals(6, vo.getJudged());
        assertEquals(2, vo.getIndex());
        assertEquals("1#3#hi#p#4#5#6#2", XnlModel.dictToString(vo));
    }

    @Test
    public void stringToDictRejectsTooFewFieldsAndNonNumbers() {
        // Seven fields are one short, so reading the eighth runs past the split array. A
        // non-numeric number field fails to parse.
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> XnlModel.stringToDict("1#0#hi#p#0#5#0"));
        assertThrows(NumberFormatException.class, () -> XnlModel.stringToDict("1#x#hi#p#0#5#0#2"));
    }

    @Test
    public void errorMsgIsJson() {
        assertEquals("{\"errmsg\":\"fail\"}", XnlModel.getErrorMsg("fail"));
    }

    @Test
    public void makeTextShowsCentredToast() {
        Toast shortToast = XnlModel.makeText(RuntimeEnvironment.getApplication(), "a");
        // makeText shows the toast as well as returning it, and centres it whatever duration is
        // asked.
        assertSame(shortToast, ShadowToast.getLatestToast());
        assertEquals(Gravity.CENTER, shortToast.getGravity());
        Toast longToast = XnlModel.makeText(RuntimeEnvironment.getApplication(), "b", Toast.LENGTH_LONG);
        assertEquals("b", ShadowToast.getTextOfLatestToast());
        assertEquals(Gravity.CENTER, longToast.getGravity());
        assertEquals(Toast.LENGTH_LONG, longToast.getDuration());
    }
}
