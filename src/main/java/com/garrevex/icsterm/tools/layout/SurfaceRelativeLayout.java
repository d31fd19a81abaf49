/*
 * Arranges sixteen SurfaceLayoutItem cells from one inflated layout into split-screen patterns of
 * 1, 2, 3, 4, 6, 8, 9 or 16 channels and tracks which cell is selected. init collects the cells in
 * order, tags each with its index and registers this view as their click handler. A click then
 * selects that cell and forwards its index to the optional OnItemClickListener.
 * updateBtnChannelCountState stores the channel count and recomputes each cell's margins and size
 * from vw and vh, which callers set beforehand. Channel lookups match cells by the term_id that
 * SurfaceLayoutItem.startTalkState stores, where an empty id means a free cell.
 */
package com.garrevex.icsterm.tools.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

import com.valdaza.sdk.TerminalService;
import com.garrevex.icsterm.R;

public class SurfaceRelativeLayout extends RelativeLayout implements View.OnClickListener {
    private String Tag = "SurfaceRelativeLayout";
    View m_view;
    private OnItemClickListener mOnItemClickListener;

    public final int MAX_SPLIT_SCREEN_NUM = 16;
    /**
     * Pixel size of the whole area; both start at 0, so a layout computed before they are set
     * gives every cell zero width and height.
     */
    public int vw = 0, vh = 0;
    public SurfaceLayoutItem[] m_surface_layoutArr = new SurfaceLayoutItem[MAX_SPLIT_SCREEN_NUM];
    /**
     * Number of cells in use for the split layout and for getAvailableChannel; starts at the full
     * 16.
     */
    public int m_nScreenChannelCount = MAX_SPLIT_SCREEN_NUM;
    /**
     * Filled in init from each cell's surface_view, so index i here is the surface inside cell i.
     */
    public SurfaceView[] m_surface_main_viewArr = new SurfaceView[MAX_SPLIT_SCREEN_NUM];
    public int m_selectedChannel = 0;
    private int nTalkType = 1;

    public SurfaceRelativeLayout(Context context) {
        super(context);
        init(context, null);
    }


    public SurfaceRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SurfaceRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }


    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public SurfaceRelativeLayout setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
        return this;
    }

    private void init(Context context, AttributeSet attrs) {
        m_view = inflate(context, R.layout.layout_surface_main, this);
        m_surface_layoutArr[0] = findViewById(R.id.rl_main_view1);
        m_surface_layoutArr[1] = findViewById(R.id.rl_main_view2);
        m_surface_layoutArr[2] = findViewById(R.id.rl_main_view3);
        m_surface_layoutArr[3] = findViewById(R.id.rl_main_view4);
        m_surface_layoutArr[4] = findViewById(R.id.rl_main_view5);
        m_surface_layoutArr[5] = findViewById(R.id.rl_main_view6);
        m_surface_layoutArr[6] = findViewById(R.id.rl_main_view7);
        m_surface_layoutArr[7] = findViewById(R.id.rl_main_view8);
        m_surface_layoutArr[8] = findViewById(R.id.rl_main_view9);
        m_surface_layoutArr[9] = findViewById(R.id.rl_main_view10);
        m_surface_layoutArr[10] = findViewById(R.id.rl_main_view11);
        m_surface_layoutArr[11] = findViewById(R.id.rl_main_view12);
        m_surface_layoutArr[12] = findViewById(R.id.rl_main_view13);
        m_surface_layoutArr[13] = findViewById(R.id.rl_main_view14);
        m_surface_layoutArr[14] = findViewById(R.id.rl_main_view15);
        m_surface_layoutArr[15] = findViewById(R.id.rl_main_view16);
        for (int i = 0; i < MAX_SPLIT_SCREEN_NUM; i++) {
            m_surface_layoutArr[i].setOnClickListener(this);
            // The tag is the Integer index that onClick reads back to know which cell was pressed.
            m_surface_layoutArr[i].setTag(i);
            m_surface_main_viewArr[i] = m_surface_layoutArr[i].surface_view;
        }
        setSelectedChannel(0);  //默认选第一个
    }

    /**
     * Only stores the type on each cell; a cell applies it the next time its startTalkState runs.
     */
    public void setTalkType(int type) {
        for (int i = 0; i < MAX_SPLIT_SCREEN_NUM; i++) {
            m_surface_layoutArr[i].nTalkType = type;
        }
    }

    /**
     * Marks exactly one cell selected; a value outside 0 to 15 deselects every cell and leaves
     * m_selectedChannel unchanged.
     */
    public void setSelectedChannel(int selectedChannel) {
        for (int i = 0; i < MAX_SPLIT_SCREEN_NUM; i++) {
            if (selectedChannel == i) {
                m_surface_layoutArr[i].setSelected(true);
                m_selectedChannel = i;
            } else {
                m_surface_layoutArr[i].setSelected(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        Object o = v.getTag();
        if (o != null) {
            Log.e(Tag, "onClick " + (int) o + " " + v.toString());
            int tag = (int) o;
            // Out-of-range tags return early, so neither the selection nor the listener is
            // touched.
            if (tag < 0 || tag >= MAX_SPLIT_SCREEN_NUM) {
                return;
            }
            setSelectedChannel(tag);
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(v, (int) v.getTag());
            }
        } else {
            Log.e(Tag, "onClick " + v.toString());
            return;
        }


    }

    public void updateBtnChannelCountState(int nChannelCount) {
        m_nScreenChannelCount = nChannelCount;
        updateSpliteChannelLayout();
    }

    public void updateSpliteChannelLayout() {
        // Every slot starts as a 1x1 rect at the origin; counts not handled below, such as 5, keep
        // that for all cells, and cells outside a chosen pattern keep it too.
        TerminalService.RECT[] rcArr = new TerminalService.RECT[MAX_SPLIT_SCREEN_NUM];
        TerminalService.RECT rc = new TerminalService.RECT();
        rc.left = 0;
        rc.right = vw;
        rc.top = 0;
        rc.bottom = vh;

        // 进行分屏
        for (int i = 0; i < MAX_SPLIT_SCREEN_NUM; i++) {
            rcArr[i] = new TerminalService.RECT();
            rcArr[i].left = 0;
            rcArr[i].right = 1;
            rcArr[i].top = 0;
            rcArr[i].bottom = 1;
        }

        if (m_nScreenChannelCount == 1) {
            rcArr[0].left = rc.left;
            rcArr[0].top = rc.top;
            rcArr[0].right = rc.right;
            rcArr[0].bottom = rc.bottom;
        } else if (m_nScreenChannelCount == 2) {
            // Two half-size tiles side by side, centred vertically: with vw 800 and vh 600 each is
            // 400x300 at top 150, slot 1 starting at left 401.
            int width = vw / 2;
            int height = vh / 2;
            for (int i = 0; i < 2; i++) {
                rcArr[i].left = rc.left + ((i % 2) * (width + 1));
                rcArr[i].right = rcArr[i].left + width;
                rcArr[i].top = rc.top + height / 2;
                rcArr[i].bottom = rcArr[i].top + height;
            }
        } else if (m_nScreenChannelCount == 3) {
            int width = vw / 2;
            int height = vh / 2;
            for (int i = 0; i < 3; i++) {
                // One tile centred on the top row and two below: with vw 800 and vh 600, slot 0
                // sits at left 200, top 0, while slots 1 and 2 sit at lefts 0 and 401 with top
                // 301.
                rcArr[i].left = rc.left + (i == 0 ? width / 2 : (((i + 1) % 2) * (width + 1)));
                rcArr[i].top = rc.top + (i == 0 ? 0 : (((i + 1) / 2) * (height + 1)));
                rcArr[i].right = rcArr[i].left + width;
                rcArr[i].bottom = rcArr[i].top + height;
            }

        } else if (m_nScreenChannelCount == 4) {
            int width = vw / 2;
            int height = vh / 2;
            for (int i = 0; i < 4; i++) {
                // A 2x2 grid where the +1 leaves a one-pixel gap: with vw 800 and vh 600, slot 3
                // spans 401 to 801 across and 301 to 601 down.
                rcArr[i].left = rc.left + ((i % 2) * (width + 1));
                rcArr[i].right = rcArr[i].left + width;
                rcArr[i].top = rc.top + ((i / 2) * (height + 1));
                rcArr[i].bottom = rcArr[i].top + height;
            }

        } else if (m_nScreenChannelCount == 6) {
            int width = vw / 3;
            int height = vh / 2;
            for (int i = 0; i < 6; i++) {
                rcArr[i].left = rc.left + ((i % 3) * (width + 1));
                rcArr[i].right = rcArr[i].left + width;
                rcArr[i].top = rc.top + ((i / 3) * (height + 1));
                rcArr[i].bottom = rcArr[i].top + height;
            }
        } else if (m_nScreenChannelCount == 8) {
            // A quarter-size grid where slot 0 covers the top-left 3x3 block; the index offsets
            // put slots 1 to 3 in column 3 of rows 0 to 2 and slots 4 to 7 along row 3. With vw
            // 800 and vh 600, slot 0 is 600x450 and slot 2 starts at left 603, top 151.
            int width = vw / 4;
            int height = vh / 4;
            for (int i = 0; i < 8; i++) {
                if (i == 0) {
                    rcArr[i].left = rc.left;
                    rcArr[i].right = rcArr[i].left + width * 3;
                    rcArr[i].top = rc.top;
                    rcArr[i].bottom = rcArr[i].top + height * 3;
                } else if (i == 1) {
                    rcArr[i].left = rc.left + (((i + 2) % 4) * (width + 1));
                    rcArr[i].right = rcArr[i].left + width;
                    rcArr[i].top = rc.top + (((i + 2) / 4) * (height + 1));
                    rcArr[i].bottom = rcArr[i].top + height;
                } else if (i == 2) {
                    rcArr[i].left = rc.left + (((i + 5) % 4) * (width + 1));
                    rcArr[i].right = rcArr[i].left + width;
                    rcArr[i].top = rc.top + (((i + 5) / 4) * (height + 1));
                    rcArr[i].bottom = rcArr[i].top + height;
                } else {
                    rcArr[i].left = rc.left + (((i + 8) % 4) * (width + 1));
                    rcArr[i].right = rcArr[i].left + width;
                    rcArr[i].top = rc.top + (((i + 8) / 4) * (height + 1));
                    rcArr[i].bottom = rcArr[i].top + height;
                }
            }
        } else if (m_nScreenChannelCount == 9) {
            int width = vw / 3;
            int height = vh / 3;
            for (int i = 0; i < 16; i++) {
                rcArr[i].left = rc.left + ((i % 3) * (width + 1));
                rcArr[i].right = rcArr[i].left + width;
                rcArr[i].top = rc.top + ((i / 3) * (height + 1));
                rcArr[i].bottom = rcArr[i].top + height;
            }
        } else if (m_nScreenChannelCount == 16) {
            int width = vw / 4;
            int height = vh / 4;
            for (int i = 0; i < 16; i++) {
                rcArr[i].left = rc.left + ((i % 4) * (width + 1));
                rcArr[i].right = rcArr[i].left + width;
                rcArr[i].top = rc.top + ((i / 4) * (height + 1));
                rcArr[i].bottom = rcArr[i].top + height;
            }
        }

        // 更新Layout布局
        for (int i = 0; i < MAX_SPLIT_SCREEN_NUM; i++) {
            if (rcArr[i] == null) continue;
            // Margins place each cell inside this RelativeLayout, and width and height come from
            // the rect; the cast relies on the cells carrying RelativeLayout params.
            LayoutParams params = (LayoutParams) m_surface_layoutArr[i].getLayoutParams();
            params.leftMargin = rcArr[i].left;
            params.topMargin = rcArr[i].top;
            params.width = rcArr[i].right - rcArr[i].left;
            params.height = rcArr[i].bottom - rcArr[i].top;
            m_surface_layoutArr[i].setLayoutParams(params);

        }

    }

    /**
     * nChannelId indexes the cell array directly, so it must be 0 to 15; passing the state here
     * also sets that cell's title.
     */
    public void startTalkState(int nChannelId, String title, String id, SurfaceLayoutItem.ChannelState state) {
        m_surface_layoutArr[nChannelId].startTalkState(title, id, state);
    }

    /**
     * Returns the first cell whose stored term_id equals the given id, or -1; the argument must
     * not be null because equals is called on it.
     */
    public int getDispChannel(String term_id) {
        for (int i = 0; i < MAX_SPLIT_SCREEN_NUM; i++) {
            if (term_id.equals(m_surface_layoutArr[i].term_id)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Searches only the first m_nScreenChannelCount cells: with count 4 and cells 0 to 3 occupied
     * it returns -1 even though cell 4 may be empty.
     */
    public int getAvailableChannel() {
        for (int i = 0; i < MAX_SPLIT_SCREEN_NUM; i++) {
            if (m_surface_layoutArr[i].term_id.isEmpty() && i < m_nScreenChannelCount) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Updates every cell holding this id, not just the first, and skips empty ids so free cells
     * are never retitled.
     */
    public void updateChannelState(String term_id, SurfaceLayoutItem.ChannelState state) {
        for (int i = 0; i < MAX_SPLIT_SCREEN_NUM; i++) {
            if (!m_surface_layoutArr[i].term_id.isEmpty() && m_surface_layoutArr[i].term_id.equals(term_id)) {
                m_surface_layoutArr[i].updateChannelState(state);
            }
        }
    }

}
