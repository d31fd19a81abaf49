/*
 * Bounded ring queue of variable-size byte frames, each stored as a linked chain of fixed-size
 * blocks taken from and returned to a shared free list, so new blocks are allocated only when that
 * list is empty. init must run first; inFrame copies data in at the tail, getFrameInfo peeks at
 * the head frame's size and header, and outFrame copies it out and recycles its blocks. An
 * optional IHeadHelper creates and copies a per-frame header object. All queue and block state is
 * guarded by one lock; after release, inFrame, getFrameInfo, outFrame and clean find no frames and
 * return early.
 */
package ics.pub;

public class FrameBuffers {
	private static final String tag = "FrameBuffers";

	/**
	 * newHead makes the header object kept in a frame slot; copyHead copies from source into dst
	 * and is used both ways, caller to slot in inFrame and slot to caller in getFrameInfo.
	 */
	public interface IHeadHelper {
		Object newHead();

		void copyHead(Object source, Object dst);
	}

	private Object lock = new Object();

	private String name = null;

	private IHeadHelper headHelper = null;

	private int maxFrames = 0;
	private int blockSize = 0;

	class Block {
		public byte[] buf = null;
		public Block next = null;
	}

	class Frame {
		public Object head = null;
		public int dataSize = 0;
		public Block firstBlock = null;
	}

	/**
	 * frameHead is the oldest queued frame and frameTail the next slot to fill. inFrame refuses to
	 * make them equal, so one slot stays empty, head == tail means empty, and 20 slots hold at
	 * most 19 frames.
	 */
	private Frame[] frames = null;
	private int frameHead = 0;
	private int frameTail = 0;

	/**
	 * Both sizes are later used as divisors, so maxFrames and blockSize must be positive, and
	 * maxFrames at least 2 to hold any frame. Frame slots and headers are created lazily by
	 * inFrame.
	 */
	public void init(int maxFrames, int blockSize, IHeadHelper head,
			String name) {
		this.maxFrames = maxFrames;
		this.blockSize = blockSize;
		this.headHelper = head;
		this.name = name;
		if (name == null) {
			this.name = "";
		}
		synchronized (lock) {
			frames = new Frame[maxFrames];
			blocks = new Blocks(blockSize);
		}

	}

	public void release() {
		synchronized (lock) {
			frames = null;
			blocks = null;
		}
	}

	/** Free list of fixed-size blocks reused across frames. */
	class Blocks {
		private int blockSize = 0;
		private Block firstBlock = null;

		Blocks(int blockSize) {
			this.blockSize = blockSize;
		}

		/**
		 * Pops the free list when it has a block, otherwise allocates blockSize bytes; next is
		 * cleared so the block does not carry the rest of the free list into a frame's chain.
		 */
		Block getBlock() {
			Block b;
			if (firstBlock != null) {
				b = firstBlock;
				firstBlock = firstBlock.next;
			} else {
				b = new Block();
				b.buf = new byte[blockSize];
			}
			b.next = null;
			return b;
		}

		/**
		 * Pushes onto the free list, which has no bound, so the pool keeps as many blocks as were
		 * ever in use at once.
		 */
		void backBlock(Block b) {
			if (b != null) {
				b.next = firstBlock;
				firstBlock = b;
			}
		}
	};

	private Blocks blocks = null;

	/**
	 * Frames and bytes dropped since the last accepted frame; logged and reset by the next inFrame
	 * that finds room.
	 */
	private int overflowFrames = 0;
	private long overflowBytes = 0;

	public void inFrame(byte[] data, int offset, int size, Object head) {
		if (data == null || size <= 0) {
			return;
		}

		synchronized (lock) {
			// A full or released queue drops the frame at once instead of waiting, only counting
			// it.
			if (frames == null || (frameTail + 1) % maxFrames == frameHead) {

				overflowFrames++;
				overflowBytes += size;

				LogFile.i(tag, "[" + this.name + "]pool is full, "
						+ "total overflow: " + overflowFrames + " frames, "
						+ overflowBytes + " byte");

				return;
			}
			if (overflowFrames > 0) {
				LogFile.i(tag, "[" + this.name + "] inFrame full, "
						+ "total overflow: " + overflowFrames + " frames, "
						+ overflowBytes + " byte");

				overflowFrames = 0;
				overflowBytes = 0;
			}

			// Slots are reused, so a Frame and its header are created only the first time a slot
			// is filled.
			if (frames[frameTail] == null) {
				frames[frameTail] = new Frame();
				if (headHelper != null) {
					frames[frameTail].head = headHelper.newHead();
				}
			}

			Frame f = frames[frameTail];

			f.dataSize = size;
			if (headHelper != null) {
				headHelper.copyHead(head, f.head);
			}

			f.firstBlock = null;
			// Ceiling division: size 5000 with blockSize 2048 gives 4999 / 2048 + 1 = 3 blocks
			// holding 2048, 2048 and 904 bytes.
			int blockNum = (size - 1) / blockSize + 1;

			int sizeUncopy = size;
			Block lastBlock = null;

			for (int i = 0; i < blockNum; i++) {
				Block b = blocks.getBlock();
				int copysize;

				if (sizeUncopy > blockSize) {
					copysize = blockSize;
				} else {
					copysize = sizeUncopy;
				}

				// Every block before the last is full, so the source position advances by
				// blockSize per block.
				System.arraycopy(data, blockSize * i + offset, b.buf, 0,
						copysize);

				if (f.firstBlock == null) {
					f.firstBlock = b;
				} else {
					lastBlock.next = b;
				}
				lastBlock = b;

				sizeUncopy -= copysize;
			}

			frameTail = (frameTail + 1) % maxFrames;
		}
	}

	/**
	 * Peeks without removing: returns the head frame's size, or 0 when empty, and copies its
	 * header into head, letting the caller size a buffer before outFrame.
	 */
	public int getFrameInfo(Object head) {
		synchronized (lock) {
			if (frames == null || frameHead == frameTail) {
				return 0;
			}

			Frame f = frames[frameHead];
			if (f == null) {
				return 0;
			}
			int dataSize = f.dataSize;

			if (headHelper != null && head != null && f.head != null) {
				headHelper.copyHead(f.head, head);
			}

			return dataSize;
		}
	}

	/**
	 * Removes the head frame and returns the bytes copied. If data is null or has fewer than
	 * dataSize bytes from offset, nothing is copied, yet the frame is still removed and 0
	 * returned.
	 */
	public int outFrame(byte[] data, int offset) {
		synchronized (lock) {
			if (frames == null || frameHead == frameTail) {
				return 0;
			}

			int sizeCopy = 0;
			Frame f = frames[frameHead];
			if (f != null) {
				if (data != null && data.length - offset >= f.dataSize) {
					int sizeUncopy = f.dataSize;
					Block nextblock = f.firstBlock;
					while (nextblock != null) {
						Block b = nextblock;
						nextblock = nextblock.next;

						int nextsize;
						if (sizeUncopy > blockSize) {
							nextsize = blockSize;
						} else {
							nextsize = sizeUncopy;
						}
						if (data != null && sizeUncopy > 0
								&& offset + sizeCopy + nextsize <= data.length) {
							System.arraycopy(b.buf, 0, data, offset + sizeCopy,
									nextsize);
							sizeCopy += nextsize;
							sizeUncopy -= nextsize;
						}

						// After its bytes are copied out, each block goes back to the free list
						// for later inFrame calls.
						blocks.backBlock(b);
					}

					f.dataSize = 0;
					f.firstBlock = null;
				}
			}
			frameHead = (frameHead + 1) % maxFrames;
			return sizeCopy;
		}
	}

	/**
	 * Each outFrame with a null buffer drops one frame; calls on an empty queue return 0 and
	 * change nothing.
	 */
	public void removeHeadFrames(int count) {
		for (int i = 0; i < count; i++) {
			outFrame(null, 0);
		}
	}

	/**
	 * Drops every queued frame and returns its blocks to the free list, keeping slots and headers
	 * for reuse.
	 */
	public void clean() {
		synchronized (lock) {
			if (frames == null) {
				return;
			}

			while (frameHead != frameTail) {
				Frame f = frames[frameHead];
				if (f != null) {
					Block nextblock = f.firstBlock;
					while (nextblock != null) {
						Block b = nextblock;
						nextblock = nextblock.next;

						blocks.backBlock(b);
					}
				}
				frameHead = (frameHead + 1) % maxFrames;
			}
		}
	}

	public boolean isEmpty() {
		synchronized (lock) {
			boolean bEmpty = (frameHead == frameTail) ? true : false;
			return bEmpty;
		}
	}

	public boolean isFull() {
		synchronized (lock) {
			boolean bFull = ((frameTail + 1) % maxFrames == frameHead) ? true
					: false;
			return bFull;
		}
	}

	public int capability() {
		return maxFrames;
	}

	public int count() {
		synchronized (lock) {
			// Adding maxFrames keeps the difference non-negative across wrap-around: maxFrames 20,
			// head 18, tail 3 gives (3 + 20 - 18) % 20 = 5.
			int count = (frameTail + maxFrames - frameHead) % maxFrames;
			return count;
		}
	}
}
