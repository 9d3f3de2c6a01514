/*
 * Loads the pages of the picture viewer (PicViewActivity) one at a time through a single shared
 * loader. showPage and loadImage start a page. loadUrl sizes an ImageRequest from the page's slot,
 * and loadImageInto then either resolves a local source at once, shows a cached rendering, or
 * builds a query string that goes first to UiManager's content cache and then to the network.
 * loadNext carries on from currentIndex to the next remote page that has no image, counting each
 * load in the static state. preloadForward and preloadBackward fetch 134x100 thumbnails for pages
 * that lack one. Page indices start at 1, so slot arrays are read at index - 1.
 */
package com.calvolia.lcdui;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.adapter.ui.PicViewActivity;
import com.calvolia.config2.DisplayConfig;
import com.calvolia.net2.Disposable;
import com.calvolia.util.StringUtils;

import java.util.ArrayList;

public class PicViewLoader implements Disposable {

	/**
	 * Created lazily by getInstance and cleared by dispose, so the next getInstance builds a fresh
	 * loader.
	 */
	private static PicViewLoader instance = null;
	public int currentIndex = 0;
	public ImageRequest currentRequest;
	/**
	 * Reset to 1 by loadImage with rel; loadNext starts a load only while this is at most 2 and
	 * adds one after each load, and stop sets 5 to halt the chain.
	 */
	public static int state = 1;
	public boolean stopped = false;// 是否停止装载
	public boolean preloadEnabled = false;
	/**
	 * Set by loadNext before it chains a load; showPage clears it, together with pending, when the
	 * page asked for is the one being loaded.
	 */
	public boolean loading = false;// 是否正在装载
	public boolean pending = false;// 是否正在处理
	/**
	 * Set when loadImage hands off to loadNext instead of fetching its own URL.
	 */
	public boolean waitingLoad = false;
	/**
	 * Page numbers recorded by showPage; markLoaded does not check for duplicates, so a page can
	 * appear more than once.
	 */
	private ArrayList<Integer> loadedIndices = new ArrayList<Integer>();// 已经装载的图片
	/**
	 * Exclusive upper bound of preloadBackward; setPreloadEnd also starts a forward pass from this
	 * page.
	 */
	int preloadEnd = 1;
	boolean preloadingBackward = false;

	private PicViewLoader() {
		if (this.loadedIndices == null) {
			this.loadedIndices = new ArrayList<Integer>();
		}
	}

	public static PicViewLoader getInstance() {
		if (instance == null) {
			PicViewLoader.instance = new PicViewLoader();

		}
		return instance;
	}

	/**
	 * Keeps the running request's index in step, so its result is delivered to the new page.
	 */
	public void setCurrentIndex(int value) {
		this.currentIndex = value;
		if (this.currentRequest != null) {
			this.currentRequest.index = this.currentIndex;
		}
	}

	/**
	 * Cancels the running request; state 5 keeps loadNext from starting loads and from calling
	 * onIdle.
	 */
	public void stop() {
		if (this.currentRequest != null) {
			this.currentRequest.cancel();
		}
		PicViewLoader.state = 5;
	}

	/**
	 * rel 释放原来的图片,恢复状态
	 */
	public void loadImage(Object value, int index, boolean rel) {

		if (rel) {
			// 恢复状态.开始一个新的图片装载
			PicViewLoader.state = 1;

		}
		// Decides whether value is fetched now. In paged mode a rel call for a remote page that
		// already has an image, or for a local page, passes on to loadNext instead, and on Android
		// the local page is then not fetched at all. During a chained load, the same kinds of page
		// are skipped. With nothing loading and nothing pending, nothing is fetched. Outside paged
		// mode the value is always used.
		boolean loadurl = true;
		if (PicViewActivity.instance.pagedMode) {
			PicViewActivity.ImageSlot slot = PicViewActivity.slots[index - 1];
			if (rel) {
				if (slot.remote) {
					if (slot.image != null)
					{
						this.waitingLoad = true;
						// 开始加载下一幅
						this.loadNext();
						loadurl = false;
					}
				} else {
					this.waitingLoad = true;
					// 开始加载下一幅
					this.loadNext();

					loadurl = DisplayConfig.platform == "Android" ? false
							: true;

				}

			} else {
				if (this.loading) {
					if (slot.remote) {

						if (slot.image != null) {

							this.waitingLoad = true;
							loadurl = false;
							// 开始加载下一幅
							this.loadNext();

						}
					} else {
						this.waitingLoad = true;
						// 开始加载下一幅
						this.loadNext();
						loadurl = false;
					}
				} else {
					if (!this.pending) {
						loadurl = false;
					}
				}
			}
		}

		// A String is a source to fetch; an image object goes straight onto its page.
		if (loadurl && value != null) {
			if (value instanceof String) {
				String url = (String) value;
				this.loadUrl(url, index);
			} else if (GraphicsHelper.isImage(value)) {
				Object image = value;
				this.showImage(image, index);
			}
		}

	}

	private void showImage(Object image, int index) {
		// Clears the viewer's busy flag before the page gets its image.
		PicViewActivity.instance.busy = false;

		// 在第幾页
		PicViewActivity.instance.setPageImage(index, image);
	}

	private void loadImageInto(ImageRequest request, String url, int index,
			int width, int height, boolean thumb, boolean scale) {
		// The cache name depends on page, rotation and zoom, so a rotated or zoomed view never
		// reuses another rendering.
		String imgname = buildCacheName(index, PicViewActivity.rotation,
				PicViewActivity.zoom, false);
		if (!url.startsWith("http://") && !url.startsWith("?")) {
			this.currentIndex = index;
			ImageRequest cfg = new ImageRequest();
			cfg.index = index;

			UiManager connection = UiManager.getInstance();

			Object img = connection.processSource((byte) 5, url, null, null, null);

			if (img != null && img instanceof CachedImage) {

				CachedImage cimg = (CachedImage) img;
				cfg.processReceiveOver(cimg.getSurface());

			}

		} else {
			if (PicViewActivity.instance.cacheMode == 1) {

				// -1 means no cached rendering; a hit shows that rendering, moves on to the next
				// page if this is the page on screen, and returns without a request.
				int index2cache = PicViewActivity.instance.findCachedIndex(imgname);
				if (index2cache != -1) {
					// use cached image

					PicViewActivity.instance.showCachedIndex(index2cache);
					if (index == PicViewActivity.currentPage) {
						this.loadNext();
					}
					return;

				}
			}

			// The mask appears only for a full-size image of the page on screen while no other
			// load or processing is under way.
			if (!thumb && !this.loading && !this.pending
					&& PicViewActivity.currentPage == index && PicViewActivity.instance.maskEnabled) {
				// 显示mask
				PicViewActivity.instance.showMask(1);

				// alpha 默认
				PicViewActivity.instance.setMaskAlpha(255);

			}

			this.currentIndex = index;
			StringBuffer sb = new StringBuffer();
			// For a remote url U at 240x320 with scale and thumb both false and rotation disabled,
			// the query becomes
			// "?action=viewimageremote&url=U&width=240&height=320&force=false&rotate=0".
			if (url.startsWith("http://")) {
				// 远程图片
				sb.append("?action=viewimageremote&url=" + url);
			} else {
				sb.append(url);
			}
			if (scale) {
				sb.append("&width=");
				sb.append(width);
				sb.append("&height=");
				sb.append(height);
				sb.append("&force=true");
			} else if (thumb) {
				sb.append("&width=134");
				sb.append("&height=100");
				sb.append("&force=true");
			} else {
				sb.append("&width=");
				sb.append(width);
				sb.append("&height=");
				sb.append(height);
				sb.append("&force=false");

			}
			// 旋转角度
			sb.append("&rotate=");
			if (PicViewActivity.instance.rotateEnabled) {
				sb.append(PicViewActivity.rotation);

			} else {
				sb.append("0");
			}

			request.setUrl(sb.toString());
			request.index = index;
			request.thumb = thumb;
			// A cached "imageview" entry is delivered at once, with its payload taken from index 5
			// on Android and from index 1 elsewhere; without a cache entry the request goes out
			// through processLink.
			Object[] cachedata = UiManager.loadCachedContent(request);
			if (cachedata != null) {
				if ("imageview".equals(cachedata[0])) {
					MscLogger.log("cache", "imageview use cache url:" + request.getUrl());
					if (DisplayConfig.platform.equals("Android")) {
						request.processReceiveOver(cachedata[5]);

					} else {
						request.processReceiveOver(cachedata[1]);
					}
				}
			} else {
				UiManager.getInstance().processLink((Object) request);
			}

		}
	}

	public void loadUrl(String url, int index) {

		// Before a remote page replaces currentRequest, the old request is passed to the command
		// handler with code 91.
		if (PicViewActivity.slots[index - 1].remote
				&& this.currentRequest != null) {

			UiManager.getInstance().commandHandler.processCmd(null, (byte) 91,
					this.currentRequest);

		}
		this.currentRequest = new ImageRequest();
		this.currentRequest.setUseCache(false);

		// Slot sizes are strings; a missing or non-positive width or height replaces both with the
		// screen size, so a width of "640" and an empty height give the full screen.
		int width = StringUtils.parseInt(
				PicViewActivity.slots[index - 1].width, -1);
		int height = StringUtils.parseInt(
				PicViewActivity.slots[index - 1].height, -1);
		if (width <= 0 || height <= 0) {
			width = DisplayConfig.screenWidth;
			height = DisplayConfig.screenHeight;

		}
		// A per-page scale flag is optional; a page past the end of scaleFlags is loaded unscaled.
		if (PicViewActivity.scaleFlags != null
				&& PicViewActivity.scaleFlags.length > index - 1) {
			this.loadImageInto(this.currentRequest, url, index, width, height,
					false, PicViewActivity.scaleFlags[index - 1]);
		} else {
			this.loadImageInto(this.currentRequest, url, index, width, height,
					false, false);
		}
	}

	/**
	 * With currentIndex 2 and pageCount 5, where page 3 is local and page 4 is remote with no
	 * image, the loop skips page 3, stops at page 4 and loads it. If every later page already has
	 * an image, i runs past pageCount and nothing is loaded.
	 */
	public void loadNext() {
		if (PicViewLoader.state <= 2) {
			// 如果未加载完,则只加载下一个页

			// 浏览中:优先加载下一页
			if (this.currentIndex + 1 <= PicViewActivity.pageCount) {
				int i = 1;
				int status = 1;// 未加载,否已经加载
				do {
					if (this.currentIndex + i <= PicViewActivity.pageCount) {
						status = PicViewActivity.slots[this.currentIndex + i - 1].remote ? (PicViewActivity.slots[this.currentIndex
								+ i - 1].image != null ? 0
								: -1)
								: 0;
						if (status != -1) {
							i++;
						}
					}
				} while (status != -1 && PicViewLoader.state <= 2
						&& this.currentIndex + i <= PicViewActivity.pageCount);
				if (PicViewLoader.state <= 2) {
					if (this.currentIndex + i <= PicViewActivity.pageCount) {
						this.loading = true;
						this.loadImage(
								PicViewActivity.slots[this.currentIndex + i - 1].url,
								this.currentIndex + i, false);
						PicViewLoader.state = PicViewLoader.state + 1;
						return;
					}
				}

			}
		}

		if (PicViewLoader.state != 5) {
			this.onIdle();

		}
	}

	/**
	 * 显示制定的页面
	 * 
	 * @param index
	 */
	public void showPage(int index) {

		// If the page asked for is the one already loading and is not waiting, the flags are
		// cleared instead of loading it again. When nothing is loading, the previous page is
		// recorded as loaded first.
		boolean loadurl = true;
		if (this.loading || this.pending) {
			if (this.currentIndex == index) {
				// 当前正在加载这个图片
				// 当前底图
				if (this.waitingLoad) {
					// 还没有加载

				} else {
					this.loading = false;
					this.pending = false;

					loadurl = false;

				}
			} else {

			}

		} else {
			if (!this.waitingLoad) {
				this.markLoaded(this.currentIndex);
			}
		}
		if (loadurl) {
			this.loadImage(PicViewActivity.slots[index - 1].url, index, true);
		}

	}

	private synchronized void markLoaded(int value) {
		this.loadedIndices.add(value);
	}

	public boolean isLoaded(int value) {

		return this.loadedIndices.contains(value);
	}

	synchronized void unmarkLoaded(int value) {
		if (this.isLoaded(value)) {
			// Integer.valueOf makes remove take out the value rather than the element at that
			// position.
			this.loadedIndices.remove(Integer.valueOf(value));
		}

	}

	private void onIdle() {
	}

	/**
	 * Stores the bound before the forward pass, because preloadBackward reads it once the pass
	 * wraps around.
	 */
	public void setPreloadEnd(int end) {
		this.preloadEnd = end;
		this.preloadForward(end);
	}

	/*
	 * index 从1 开始
	 */
	public void preloadForward(int index) {
		// Pages that are local, already have a thumbnail or image, or are marked noThumbnail are
		// skipped by recursing to the next page. Past the last slot the pass restarts backwards
		// from page 1. The first page that needs a thumbnail gets one request and the recursion
		// ends there.
		if (this.preloadEnabled) {
			this.preloadingBackward = false;
			if (index >= 1 && index <= PicViewActivity.slots.length) {
				PicViewActivity.ImageSlot slot = PicViewActivity.slots[index - 1];

				if (!slot.remote || slot.thumbnail != null || slot.image != null) {

					int next = index + 1;
					if (next > PicViewActivity.slots.length) {
						this.preloadBackward(1);
					} else {
						this.preloadForward(next);
					}
				} else {

					MscLogger.log("Thumb image id:", String.valueOf(index));
					ImageRequest cfg = new ImageRequest();
					if (slot.noThumbnail) {
						int next = index + 1;
						if (next > PicViewActivity.slots.length) {
							this.preloadBackward(1);
						} else {
							this.preloadForward(next);
						}
					} else {
						if (PicViewActivity.scaleFlags != null
								&& PicViewActivity.scaleFlags.length > index - 1) {
							this.loadImageInto(cfg, slot.url, index, 134,
									100, true, PicViewActivity.scaleFlags[index - 1]);
						} else {
							loadImageInto(cfg, slot.url, index, 134, 100,
									true, false);
						}
					}

				}
			}
		}

	}

	public void preloadBackward(int index) {
		if (this.preloadEnabled) {
			this.preloadingBackward = true;
			// Like preloadForward, but it walks upward from index and stops before preloadEnd.
			if (index >= 1 && index < this.preloadEnd) {
				PicViewActivity.ImageSlot slot = PicViewActivity.slots[index - 1];

				if (!slot.remote || slot.thumbnail != null || slot.image != null) {
					int next = index;

					if (index < this.preloadEnd) {
						next = next + 1;
						this.preloadBackward(next);
					}
				} else {
					ImageRequest cfg = new ImageRequest();
					if (slot.noThumbnail) {
						int next = index;

						next = next + 1;
						if (next < this.preloadEnd) {
							next = next + 1;
							this.preloadBackward(next);
						}
					} else {
						if (PicViewActivity.scaleFlags != null
								&& PicViewActivity.scaleFlags.length > index - 1) {
							this.loadImageInto(cfg,
									PicViewActivity.slots[index - 1].url, index, 134, 100,
									true, PicViewActivity.scaleFlags[index - 1]);
						} else {
							loadImageInto(cfg,
									PicViewActivity.slots[index - 1].url, index, 134, 100,
									true, false);

						}
					}

				}
			}
		}

	}

	public void clearLoaded() {
		if (this.loadedIndices != null) {
			this.loadedIndices.clear();
			this.loadedIndices = null;
		}
	}

	/**
	 * With resourceRoot R, buildCacheName(3, 90, 2, false) gives R + "picview3902.jpg"; the
	 * thumbnail variant adds "THUMB" before ".jpg".
	 */
	public static String buildCacheName(int index, int rotate, int zoom,
			boolean thump) {
		StringBuffer sb = new StringBuffer(DisplayConfig.resourceRoot);
		sb.append("picview").append(index).append(String.valueOf(rotate))
				.append(zoom);
		if (thump) {
			sb.append("THUMB");
		}
		sb.append(".jpg");
		return sb.toString();
	}

	/**
	 * Also clears the viewer's shared instance and passes any outstanding request to the command
	 * handler with code 91, so a later getInstance starts from an empty loader.
	 */
	@Override
	public void dispose() {
		PicViewActivity.instance = null;
		clearLoaded();
		if (this.currentRequest != null) {
			UiManager.getInstance().commandHandler.processCmd(null, (byte) 91,
					this.currentRequest);
			this.currentRequest = null;
		}

		this.loadedIndices = null;
		PicViewLoader.instance = null;
		this.stopped = false;
	}
}
