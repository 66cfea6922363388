package it.sephiroth.android.wheel;

public final class R {
	private R() {}

	public static final class attr {
		/**
		 * The color of the big ticks.
		 */
		public static final int bigIndicatorColor=0x7f030038;
		
		/**
		 * The big ticks.
		 */
		public static final int bigTicks=0x7f030039;

		public static final int numRotations=0x7f0300b4;
		
		/**
		 * The color of the small ticks.
		 */
		public static final int smallIndicatorColor=0x7f0300da;
		
		/**
		 * The small ticks.
		 */
		public static final int smallTicks=0x7f0300db;

		public static final int ticks=0x7f030101;
		
		/**
		 * The color of the value ticks.
		 */
		public static final int valueIndicatorColor=0x7f030117;

		private attr() {}
	}

	public static final class string {
		public static final int app_name=0x7f0d0033;

		private string() {}
	}

	public static final class styleable {
		public static final int[] Wheel={
				0x7f0300b4, 0x7f030101};
		/**
		 * The index of the numRotations attribute in the array.
		 */
		public static final int Wheel_numRotations=0;
		/**
		 * The index of the ticks attribute in the array.
		 */
		public static final int Wheel_ticks=1;
		public static final int[] WheelRadio={
				0x7f030038, 0x7f030039, 0x7f0300da, 0x7f0300db,
				0x7f030117};
		/**
		 * The index of the bigIndicatorColor attribute in the array.
		 */
		public static final int WheelRadio_bigIndicatorColor=0;
		/**
		 * The index of the bigTicks attribute in the array.
		 */
		public static final int WheelRadio_bigTicks=1;
		/**
		 * The index of the smallIndicatorColor attribute in the array.
		 */
		public static final int WheelRadio_smallIndicatorColor=2;
		/**
		 * The index of the smallTicks attribute in the array.
		 */
		public static final int WheelRadio_smallTicks=3;
		/**
		 * The index of the valueIndicatorColor attribute in the array.
		 */
		public static final int WheelRadio_valueIndicatorColor=4;

		private styleable() {}
	}
}
