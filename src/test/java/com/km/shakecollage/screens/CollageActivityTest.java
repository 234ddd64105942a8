/*
 * Runs CollageActivity under Robolectric on the three mixed test photos. It checks the collage and
 * background drawn at start and in landscape, a new collage on a shake, a background chosen in
 * BackgroundActivity, and saving to a PNG. Each test starts the activity through startCollage and
 * reads what is on screen through shown. setUp writes fresh photos before every test.
 */
package com.km.shakecollage.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;

import com.km.shakecollage.R;
import com.km.shakecollage.TestPhotos;
import com.km.shakecollage.bean.Constants;
import com.km.shakecollage.utils.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageActivityTest
{
	private final Context context = RuntimeEnvironment.getApplication();
	private ArrayList<String> photos;

	@Before
	public void setUp() throws IOException
	{
		// CollageMaker's background work then runs in execute(), its result on the next idle.
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		// The photos go into the app's files folder before each test, so every test starts from
		// the same three files.
		photos = TestPhotos.writeMixed(context.getFilesDir());
	}

	/**
	 * Puts paths under the same extra that PhotosSelectorActivity.onDone fills, and setup() takes
	 * the activity through create, start and resume. It is package-visible and static so that
	 * PhotosSelectorActivityTest can reuse it.
	 */
	static ActivityController<CollageActivity> startCollage(Context context, ArrayList<String> paths)
	{
		Intent intent = new Intent(context, CollageActivity.class)
				.putStringArrayListExtra(Constants.EXTRA_IMG_PATHLIST, paths);
		return Robolectric.buildActivity(CollageActivity.class, intent).setup();
	}

	/**
	 * Throws ClassCastException if the view holds any drawable that is not a BitmapDrawable.
	 */
	static Bitmap shown(Activity activity, int imageViewId)
	{
		ImageView view = (ImageView) activity.findViewById(imageViewId);
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	/**
	 * For a 1080 x 1500 bitmap this samples the pixel at (540, 750).
	 */
	private static int centre(Bitmap bitmap)
	{
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	/**
	 * Checks that the collage spans the display's width and that every photo's colour shows in it.
	 * It then checks that the background has the collage's exact size and that its centre matches
	 * the drawable's top-left pixel.
	 */
	private void assertCollageOfAllPhotosOnBackground(Activity activity, int backgroundId)
	{
		Bitmap collage = shown(activity, R.id.imageViewCollage);
		assertEquals(context.getResources().getDisplayMetrics().widthPixels, collage.getWidth());
		assertTrue(TestPhotos.contains(collage, Color.RED));
		assertTrue(TestPhotos.contains(collage, Color.GREEN));
		assertTrue(TestPhotos.contains(collage, Color.BLUE));

		Bitmap background = shown(activity, R.id.imageViewBackground);
		assertEquals(collage.getWidth(), background.getWidth());
		assertEquals(collage.getHeight(), background.getHeight());
		assertEquals(TestPhotos.colourOf(context, backgroundId), centre(background));
	}

	@Test
	public void drawsTheCollageOnTheDefaultBackground()
	{
		assertCollageOfAllPhotosOnBackground(startCollage(context, photos).get(), R.drawable.bg_1);
	}

	/**
	 * With the landscape qualifier the same checks run on a turned screen, so the collage must
	 * still span whatever width the display then has.
	 */
	@Test
	@Config(qualifiers = "land")
	public void drawsTheCollageInLandscape()
	{
		assertCollageOfAllPhotosOnBackground(startCollage(context, photos).get(), R.drawable.bg_1);
	}

	@Test
	public void aShakeDrawsANewCollageAndRestDoesNot()
	{
		// AccelerometerManager.isSupported reports false while the sensor list holds no
		// accelerometer, so one is added before the activity starts.
		SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		ActivityController<CollageActivity> controller = startCollage(context, photos);
		CollageActivity activity = controller.get();
		Bitmap first = shown(activity, R.id.imageViewCollage);

		// A 1 g reading gives force sqrt(g²) / g = 1.0, which is not above the 2.5 threshold, so
		// no shake is reported and the same bitmap stays shown.
		read(sensors, accelerometer, SensorManager.GRAVITY_EARTH);
		assertSame(first, shown(activity, R.id.imageViewCollage));

		// A 3 g reading gives force 3.0, which is above 2.5, so a shake is reported. The collage
		// must be a new bitmap that still holds all three photos.
		read(sensors, accelerometer, 3 * SensorManager.GRAVITY_EARTH);
		assertNotSame(first, shown(activity, R.id.imageViewCollage));
		assertCollageOfAllPhotosOnBackground(activity, R.drawable.bg_1);

		// After destroy no sensor listener may remain registered.
		controller.destroy();
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
	}

	/**
	 * Sends one reading of (0, 0, z) to every registered listener. It then idles the main looper
	 * so that whatever the reading posted is on screen before the caller asserts.
	 */
	private static void read(SensorManager sensors, Sensor accelerometer, float z)
	{
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] { 0, 0, z }).setTimestamp(1)
				.setAccuracy(SensorManager.SENSOR_STATUS_ACCURACY_HIGH).build());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The collage screen is paused while BackgroundActivity is in front. A tap on the third tile
	 * must store bg_3 and finish that screen, and resuming the collage must show the new
	 * background.
	 */
	@Test
	public void changeBackgroundRebuildsItInTheChosenDrawable()
	{
		ActivityController<CollageActivity> controller = startCollage(context, photos);
		CollageActivity activity = controller.get();
		activity.findViewById(R.id.buttonChangeBG).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(BackgroundActivity.class.getName(), next.getComponent().getClassName());
		controller.pause();

		BackgroundActivity backgrounds = Robolectric.buildActivity(BackgroundActivity.class, next)
				.setup().get();
		backgrounds.findViewById(R.id.imageViewBg3).performClick();
		assertEquals(R.drawable.bg_3, PreferenceUtil.getBackgroundDrawableId(context));
		assertTrue(backgrounds.isFinishing());

		controller.resume();
		assertEquals(TestPhotos.colourOf(context, R.drawable.bg_3),
				centre(shown(activity, R.id.imageViewBackground)));
	}

	/**
	 * The folder that holds the file path made from external storage and R.string.image_path.
	 */
	private File savedFolder()
	{
		return new File(Environment.getExternalStorageDirectory()
				+ context.getString(R.string.image_path)).getParentFile();
	}

	@Test
	public void saveWritesTheCollageOnItsBackground()
	{
		CollageActivity activity = startCollage(context, photos).get();
		activity.findViewById(R.id.buttonSave).performClick();

		File[] saved = savedFolder().listFiles();
		// One save writes exactly one file, named "image", fourteen digits and ".png".
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().matches("image\\d{14}\\.png"));
		Bitmap png = BitmapFactory.decodeFile(saved[0].getPath());
		Bitmap collage = shown(activity, R.id.imageViewCollage);
		assertEquals(collage.getWidth(), png.getWidth());
		assertEquals(collage.getHeight(), png.getHeight());
		assertTrue(TestPhotos.contains(png, Color.RED));
		// The background's colour must show in the PNG as well, not only the photos.
		assertTrue(TestPhotos.contains(png, TestPhotos.colourOf(context, R.drawable.bg_1)));
		assertEquals(context.getString(R.string.saved_at) + " " + saved[0].getAbsolutePath(),
				ShadowToast.getTextOfLatestToast());
	}

	/**
	 * With an empty path list no collage is drawn, so a save must neither create the folder nor
	 * show a toast.
	 */
	@Test
	public void saveWithoutACollageWritesNothing()
	{
		CollageActivity activity = startCollage(context, new ArrayList<String>()).get();
		activity.findViewById(R.id.buttonSave).performClick();

		assertFalse(savedFolder().exists());
		assertNull(ShadowToast.getLatestToast());
	}
}
