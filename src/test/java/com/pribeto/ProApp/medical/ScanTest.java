/*
 * Drives the barcode scanner end to end under Robolectric. scanFromResearch opens the scan screen
 * the way the drug search page does, and show feeds one synthetic camera frame into it. Each test
 * then checks what the scanner returns, finishes or starts. Frames are built from ZXing BitMatrix
 * encodings drawn dark on a light preview buffer, so decoding runs on real pixel data. Each test
 * builds its own scanner, and settle runs after each one.
 */
package com.pribeto.ProApp.medical;

import static com.pribeto.ProApp.medical.MedicalTabSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.pribeto.ProApp.R;
import com.pribeto.ProApp.TestSupport;
import com.pribeto.ProApp.medical.act.DrugDetailAct;
import com.pribeto.ProApp.medical.act.ResearchAct;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {

	/** ResearchAct's scan button asks for the SCAN action, which the manifest gives the scanner. */
	private static CaptureActivity scanFromResearch() throws Exception {
		// The drug search page is reached through the main screen's tab, and its scan button must
		// start an intent that the package manager resolves to CaptureActivity.
		ResearchAct research = click(main(), R.id.tv_drugsearch, ResearchAct.class);
		research.findViewById(R.id.scan).performClick();
		Intent scan = next(research);
		assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
		assertEquals(CaptureActivity.class.getName(),
				research.getPackageManager().resolveActivity(scan, 0).activityInfo.name);
		// The scanner is built from the captured intent rather than a fresh one, so any extras the
		// search page put on it carry over.
		return Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
	}

	/** The preview surface comes up and the camera's preview callback gets a frame with the code. */
	private static void show(CaptureActivity capture, BitMatrix code, boolean upright) throws Exception {
		SurfaceView view = (SurfaceView) capture.findViewById(R.id.preview_view);
		SurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
		// Each callback on the fake holder is told surfaceCreated by hand, and the private camera
		// field is read only after this, once the activity has had the event a real surface would
		// deliver.
		for (SurfaceHolder.Callback c : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
			c.surfaceCreated(holder);
		}
		Field f = CaptureActivity.class.getDeclaredField("camera");
		f.setAccessible(true);
		Camera camera = (Camera) f.get(capture);
		Camera.Size size = camera.getParameters().getPreviewSize();
		int w = size.width, h = size.height;
		// The buffer has YUV 4:2:0 size: a w*h luma plane followed by half as many chroma bytes.
		// For example, 640x480 gives 307200 luma bytes and 460800 bytes in all. Only the luma
		// plane is filled, with a light 230, and code pixels become a dark 20.
		byte[] frame = new byte[w * h * 3 / 2];
		java.util.Arrays.fill(frame, 0, w * h, (byte) 230);
		// A null code leaves the frame blank through the code != null test. Flat placement centres
		// the matrix: for 640x480 and a 300x100 EAN-13 it fills rows 190..289 and columns
		// 170..469. Upright placement turns it a quarter turn, with matrix x running down rows
		// 90..389 and y running leftward from column 370. In either case the matrix must fit
		// inside w by h.
		for (int y = 0; code != null && y < code.getHeight(); y++) {
			for (int x = 0; x < code.getWidth(); x++) {
				if (code.get(x, y)) {
					// upright: the code lies across the landscape frame, as a phone held upright sees it
					frame[upright ? (h / 2 - code.getWidth() / 2 + x) * w + w / 2 + code.getHeight() / 2 - y
							: (h / 2 - code.getHeight() / 2 + y) * w + w / 2 - code.getWidth() / 2 + x] = 20;
				}
			}
		}
		// The shadow camera hands this frame to the preview callback the activity set on the
		// camera.
		shadowOf(camera).invokePreviewCallback(frame);
	}

	private static BitMatrix ean13(String digits) throws Exception {
		// The 300 by 100 pixel size fits inside the preview frame in either orientation used by
		// show.
		return new EAN13Writer().encode(digits, BarcodeFormat.EAN_13, 300, 100);
	}

	@After
	public void settle() throws Exception {
		TestSupport.settle();
	}

	@Test
	public void drugBarcodeFromResearchOpensItsDetail() throws Exception {
		CaptureActivity capture = scanFromResearch();
		// A blank frame must not end the scan, so the activity stays open until a frame decodes.
		show(capture, null, false);
		assertFalse(capture.isFinishing());
		show(capture, ean13("6986131171960"), false); // barCode = md5("0" + digits)
		assertTrue(capture.isFinishing());
		// A decoded drug code finishes the scanner with result code 7 and the digits under
		// "result". open then follows the detail activity it started for the found drug.
		assertEquals(7, shadowOf(capture).getResultCode());
		assertEquals("6986131171960", shadowOf(capture).getResultIntent().getStringExtra("result"));
		DrugDetailAct detail = open(capture, DrugDetailAct.class);
		assertEquals("cd6979e3-4d6b-5b2b-bd44-156bd6704c2e", detail.getIntent().getStringExtra("productDrugID"));
		assertEquals("阿莫西林胶囊", detail.getIntent().getStringExtra("drugName"));
	}

	@Test
	public void uprightBarcodeIsReadAndBareMd5Found() throws Exception {
		CaptureActivity capture = scanFromResearch();
		// The same kind of code, drawn a quarter turn round, must still decode, and its drug is
		// found through the other hash form.
		show(capture, ean13("6988386263155"), true); // barCode = md5(digits)
		assertEquals("华法林钠片", next(capture).getStringExtra("drugName"));
	}

	@Test
	public void unknownBarcodeIsSaidAndOpensNothing() throws Exception {
		CaptureActivity capture = scanFromResearch();
		show(capture, ean13("6901234567892"), false);
		// An unmatched code only gives a toast and starts nothing, yet its digits are still set as
		// the result.
		assertEquals("未找到该药品", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(capture).peekNextStartedActivity());
		assertEquals("6901234567892", shadowOf(capture).getResultIntent().getStringExtra("result"));
	}

	@Test
	public void qrCodeForAnotherCallerIsOnlyReturned() throws Exception {
		// The extra "html" marks a caller other than the drug search page, so the scanner only
		// hands back the decoded text and looks nothing up.
		Intent scan = new Intent("com.google.zxing.client.android.SCAN").putExtra("html", "html");
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
		show(capture, new QRCodeWriter().encode("GUIDE-0001", BarcodeFormat.QR_CODE, 200, 200), false);
		assertEquals(7, shadowOf(capture).getResultCode());
		assertEquals("GUIDE-0001", shadowOf(capture).getResultIntent().getStringExtra("result"));
		assertNull(shadowOf(capture).peekNextStartedActivity());
	}
}
