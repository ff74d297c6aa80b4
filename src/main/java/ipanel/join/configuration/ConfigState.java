package ipanel.join.configuration;

/**
 * State shared by the configuration widgets: the focus frame that scrolling widgets freeze and
 * update.
 */
public class ConfigState {

	public interface FrameListener {
		void freezeFrame();

		void updateFrame();
	}

	private static final FrameListener NO_FRAME = new FrameListener() {
		@Override
		public void freezeFrame() {
		}

		@Override
		public void updateFrame() {
		}
	};

	private static ConfigState sInstance = new ConfigState();

	private FrameListener mFrameListener = NO_FRAME;

	public static ConfigState getInstance() {
		return sInstance;
	}

	/**
	 * Never null: with no listener handed in, freezing and updating do nothing.
	 */
	public FrameListener getFrameListener() {
		return mFrameListener;
	}

	public void setFrameListener(FrameListener listener) {
		mFrameListener = listener != null ? listener : NO_FRAME;
	}
}
