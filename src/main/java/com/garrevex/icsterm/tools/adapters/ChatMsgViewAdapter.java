/*
 * Turns a list of ChatMsgEntity records into chat rows for a ListView, with one layout for
 * incoming messages and another for outgoing ones. getView picks each row's look from the entity's
 * message style (102 voice, 103 image, 104 audio, 105 video, 106 other file, anything else plain
 * text) and its transfer ratio, and UpdateView chooses the icons. Taps and long presses lead to
 * playMusic, downFile, external viewer intents or a context menu whose pick is handled by
 * onMenuItem through the swSystemConfigure singleton. Voice playback runs an animplayMusic thread
 * that writes animation frame numbers into the entity's ratio and posts to mHandler, which redraws
 * the list. The shared bAnimPlay flag tells UpdateView to draw those frames instead of the static
 * icon.
 */
package com.garrevex.icsterm.tools.adapters;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garrevex.icsterm.R;
import com.garrevex.icsterm.def.ChatMsgEntity;
import com.garrevex.icsterm.def.PubMsgDef;
import com.garrevex.icsterm.middleware.swSystemConfigure;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class ChatMsgViewAdapter extends BaseAdapter {

	private static final String TAG = ChatMsgViewAdapter.class.getSimpleName();
	
	//@formatter:off	

	public static final int MSG_VOICE_PLAYING = 100;
	public static final int MSG_FILE_DOWNING = 101;
	public static final int MSG_AUDIO_DOWNING = 102;
	/**
	 * Besides naming a message, MSG_VIDEO_DOWNING (103) is the offset UpdateView subtracts from a
	 * file style to index LeftImage.
	 */
	public static final int MSG_VIDEO_DOWNING = 103;
	public static final int MSG_IMAGE_DOWNING = 104;
	
	public static final int MSG_ICON_WIDTH = 120;
	public static final int MSG_ICON_INTERVAL = 20;
	public static final int MSG_VOICE_LONGTH = 10;
	
	/**
	 * File-type icons in style order 103 to 106, so style minus 103 gives the index: 105 - 103 = 2
	 * picks msg_video.
	 */
	private static final int[] LeftImage = new int[]{
		R.drawable.msg_image,
		R.drawable.msg_audio,
		R.drawable.msg_video,
		R.drawable.msg_file
	};
	
	/**
	 * Six progress frames for incoming transfers; UpdateView maps ratio 0..100 onto them in steps
	 * of 20.
	 */
	private static final int[] RightFileImageDown = new int[]{
		R.drawable.down1,
		R.drawable.down2,
		R.drawable.down3,
		R.drawable.down4,
		R.drawable.down5,
		R.drawable.down6
	};
	private static final int[] RightFileImageUp = new int[]{
		R.drawable.up1,
		R.drawable.up2,
		R.drawable.up3,
		R.drawable.up4,
		R.drawable.up5,
		R.drawable.up6
	};
	
	/**
	 * Voice animation frames; index 0 doubles as the still icon shown when nothing is playing.
	 */
	private static final int[] RightVoiceFromImage = new int[]{
		R.drawable.chatfrom_voice_playing,
		R.drawable.chatfrom_voice_playing_f1,
		R.drawable.chatfrom_voice_playing_f2,
		R.drawable.chatfrom_voice_playing_f3,
	};
	
	private static final int[] RightVoiceToImage = new int[]{
		R.drawable.chatto_voice_playing,
		R.drawable.chatto_voice_playing_f1,
		R.drawable.chatto_voice_playing_f2,
		R.drawable.chatto_voice_playing_f3,
	};
	
	//@formatter:on
	public static final int MENU_ONLY_DELETE = 0;

	/**
	 * Menu modes index the rows of items, so each value must match its row's position there.
	 */
	public static final int MENU_SEND_AGAIN = 1;

	public static final int MENU_SEND_CANCEL = 2;

	public static final int MENU_RECV_AGAIN = 3;

	public static final int MENU_RECV_CANCEL = 4;
	
	/**
	 * Positions within a menu row: item 1 is the action (or the delete of a delete-only row), item
	 * 2 is always delete.
	 */
	public static final int MENU_ITEM_1 = 0;

	public static final int MENU_ITEM_2 = 1;

	private MediaPlayer mMediaPlayer = new MediaPlayer();

	/**
	 * Kept as a field so the dialog callback can read it after onLongClick returns; it holds
	 * whatever the latest long press chose.
	 */
	private int choice = 0;
	
	private final String[][] items = {
			{ "删除" },
			{ "重新发送", "删除" },
			{ "取消发送", "删除" },
			{ "重新接收", "删除"},
			{ "取消接收", "删除" }
		};
	private Context ctx;
	
	/**
	 * Lets getView look up a head photo drawable by its field name through reflection.
	 */
	private Class<R.drawable> mDrawablecls;

	private List<ChatMsgEntity> coll;

	private LayoutInflater mInflater;
	
	private animplayMusic animpMusic;
	
	/**
	 * Adapter-wide, not per row: while it is true every voice row in UpdateView takes the
	 * animation branch.
	 */
	private boolean bAnimPlay = false;

	public ChatMsgViewAdapter(Context context, List<ChatMsgEntity> coll) {
		ctx = context;
		this.coll = coll;
		mInflater = LayoutInflater.from(context);
		mDrawablecls = R.drawable.class;
	}
	
	/**
	 * Built during field initialisation, so it is bound to the looper of the thread that
	 * constructs the adapter; animplayMusic posts here so that notifyDataSetChanged runs on that
	 * thread and not on the animation thread.
	 */
	private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
	        if(msg.what==MSG_VOICE_PLAYING) {
	        	notifyDataSetChanged();
			}
        }
    };
	
	@Override
	public int getCount() {
		return coll.size();
	}

	@Override
	public Object getItem(int position) {
		return coll.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Incoming (getMsgType true) rows get type 0 and outgoing rows type 1, which keeps ListView
	 * from handing getView a recycled view of the other layout.
	 */
	@Override
	public int getItemViewType(int position) {
		ChatMsgEntity entity = coll.get(position);
		
		if (entity.getMsgType()) {
			return IMsgViewType.IMVT_COM_MSG;
		} else {
			return IMsgViewType.IMVT_TO_MSG;
		}

	}

	/**
	 * Must equal the number of distinct values getItemViewType returns.
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	
	/**
	 * Sets the compound drawables of a message view from its style and ratio; for voice rows the
	 * ratio is the animation frame while playing and the transfer percentage otherwise.
	 */
	public void UpdateView(TextView vPlay, int style, int nTransmitRaito, boolean isComMsg,int iskim)
	{
		// voice message
		if( 102 == style)
		{
			// During playback the ratio holds a frame counter, wrapped with modulo so any value
			// picks one of the four frames.
			if(bAnimPlay == true)
			{
				if(isComMsg)
				{
					if(iskim == 0)
						vPlay.setCompoundDrawablesWithIntrinsicBounds(RightVoiceFromImage[nTransmitRaito%RightVoiceFromImage.length], 0, 0, 0);
					else
						vPlay.setCompoundDrawablesWithIntrinsicBounds(RightVoiceFromImage[nTransmitRaito%RightVoiceFromImage.length], 0, R.drawable.record_point, 0);
				}
				else
					vPlay.setCompoundDrawablesWithIntrinsicBounds(0, 0, RightVoiceToImage[nTransmitRaito%RightVoiceToImage.length], 0);
			}
			else
			{
				// Not playing: 100 or more means the voice clip is complete and shows the still
				// frame; anything less adds the exception icon. For incoming clips a nonzero iskim
				// adds record_point on the right.
				if(isComMsg)
				{
					if(nTransmitRaito>=100)
					{
						if(iskim == 0)
							vPlay.setCompoundDrawablesWithIntrinsicBounds(RightVoiceFromImage[0], 0, 0, 0);
						else
							vPlay.setCompoundDrawablesWithIntrinsicBounds(RightVoiceFromImage[0], 0, R.drawable.record_point, 0);
					}
					else
						vPlay.setCompoundDrawablesWithIntrinsicBounds(RightVoiceFromImage[0], 0, R.drawable.exception, 0);
					
				}
				else
				{
					if(nTransmitRaito>=100)
						vPlay.setCompoundDrawablesWithIntrinsicBounds(0, 0, RightVoiceToImage[0], 0);
					else
						vPlay.setCompoundDrawablesWithIntrinsicBounds(R.drawable.exception, 0, RightVoiceToImage[0], 0);
				}
				
			}
		}
		else
		{
			// Only valid for styles 103 to 106; any other style would index outside LeftImage.
			int nleft = LeftImage[style - MSG_VIDEO_DOWNING];
			int nRight;
			if(isComMsg)
			{
				// 100/(6-1) = 20, so a ratio of 45 gives 45/20 = 2 (down3) and 100 gives 5, the
				// last frame; getView only calls this while the ratio is below 100, so frames 0 to
				// 4 are used.
				nRight = RightFileImageDown[nTransmitRaito/(100/(RightFileImageDown.length-1))];
			}
			else
			{
				nRight = RightFileImageUp[nTransmitRaito/(100/(RightFileImageUp.length-1))];
			}
			
			vPlay.setCompoundDrawablesWithIntrinsicBounds(nleft, 0, nRight, 0);
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		final ChatMsgEntity entity = coll.get(position);
		boolean isComMsg = entity.getMsgType();
		String text;
		int width;
		TextPaint paint;
		final swSystemConfigure sc = swSystemConfigure.getInstance();

		// A fresh view is only built when ListView has none to recycle; the layout is chosen by
		// direction, matching getItemViewType.
		if (convertView == null) {
			
			if (isComMsg) {
				convertView = mInflater.inflate(R.layout.chatting_item_msg_text_left, null);
				
			} else {
				convertView = mInflater.inflate(R.layout.chatting_item_msg_text_right, null);
			}

			viewHolder = new ViewHolder();
			viewHolder.tvSendTime = (TextView) convertView.findViewById(R.id.tv_sendtime);
			viewHolder.tvUserName = (TextView) convertView.findViewById(R.id.tv_username);
			viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tv_chatcontent);
			viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			viewHolder.ivHeadPhoto = (ImageView) convertView.findViewById(R.id.iv_userhead);
			viewHolder.isComMsg = isComMsg;

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Resolves the entity's head photo name as a field of R.drawable; if no such field exists
		// the exception is printed and the image view keeps what it showed before.
		try {
			Integer id = 0;
			id = mDrawablecls.getDeclaredField(entity.getHeadPhoto()).getInt(null);
			viewHolder.ivHeadPhoto.setImageResource(id);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
		
		viewHolder.tvContent.setTag(position);
		// send time
		if(entity.getDate().equals("-"))
		{
			// A date of "-" means no send time is shown for this row.
			viewHolder.tvSendTime.setVisibility(View.GONE);
		}
		else
		{
			viewHolder.tvSendTime.setText(entity.getDate());
			viewHolder.tvSendTime.setVisibility(View.VISIBLE);

		}
		// 语音文字内容
		if( 102 == entity.getMsgStyle() )
		{
			// Voice rows show no text, only the icons UpdateView sets.
			viewHolder.tvContent.setText("");
			
			UpdateView(viewHolder.tvContent, entity.getMsgStyle(), entity.getMsgDownRatio(),isComMsg,entity.getSkim());
			
			viewHolder.tvTime.setText(entity.getTime());
			// Expects getTime to be digits followed by exactly one trailing character; that
			// character is dropped and the rest parsed, so "7s" gives 7, and a non-numeric
			// remainder makes parseInt throw.
			String tl = entity.getTime().substring(0,entity.getTime().length()-1);
			int itl = Integer.parseInt(tl);
			if( itl > 20)
				itl = 20;
			// Bubble width grows with clip length and is capped at 20: a 30-unit clip is drawn as
			// wide as a 20-unit one, dip2px(10) * 20 + 60.
			viewHolder.tvContent.setWidth(sc.dip2px(10.0f)*itl + 60);
			
		}
		// video file
		else if( 105 == entity.getMsgStyle() )
		{
			// A finished transfer shows the bare file name and the type icon; while below 100 the
			// name carries the percentage, e.g. "a.mp4(45%)", and UpdateView adds the progress
			// frame.
			if(entity.getMsgDownRatio()>=100)
			{
				text = PubMsgDef.getfileName(entity.getText());
				
				viewHolder.tvContent.setText(text);
				viewHolder.tvContent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.msg_video,0, 0, 0);
				
			}
			else
			{
				text = PubMsgDef.getfileName(entity.getText()) + "(" + entity.getMsgDownRatio() + "%)";
				viewHolder.tvContent.setText(text);
				UpdateView(viewHolder.tvContent, entity.getMsgStyle(), entity.getMsgDownRatio(),isComMsg,entity.getSkim());
				
			}
			
			// Width is measured from the text actually set, so the percentage suffix widens the
			// bubble; MSG_ICON_WIDTH plus dip2px(20) leaves room for the icons.
			paint = viewHolder.tvContent.getPaint();
			paint.setTextSize(viewHolder.tvContent.getTextSize());
			
			width = (int) paint.measureText(text);
			viewHolder.tvContent.setWidth(width+MSG_ICON_WIDTH + sc.dip2px(20));
			
			viewHolder.tvTime.setText("");
		}
		// image file
		else if( 103 == entity.getMsgStyle() )
		{
			
			if(entity.getMsgDownRatio()>=100)
			{
				text = PubMsgDef.getfileName(entity.getText());
				
				viewHolder.tvContent.setText(text);
				viewHolder.tvContent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.msg_image,0, 0, 0);
				
			}
			else
			{
				text = PubMsgDef.getfileName(entity.getText()) + "(" + entity.getMsgDownRatio() + "%)";
				viewHolder.tvContent.setText(text);
				UpdateView(viewHolder.tvContent, entity.getMsgStyle(), entity.getMsgDownRatio(),isComMsg,entity.getSkim());
				
			}
			
			paint = viewHolder.tvContent.getPaint();
			paint.setTextSize(viewHolder.tvContent.getTextSize());
			
			width = (int) paint.measureText(text);
			viewHolder.tvContent.setWidth(width+MSG_ICON_WIDTH + sc.dip2px(20));
			
			viewHolder.tvTime.setText("");
		}
		// other file
		else if( 106 == entity.getMsgStyle() )
		{
			if(entity.getMsgDownRatio()>=100)
			{
				text = PubMsgDef.getfileName(entity.getText());
				
				viewHolder.tvContent.setText(text);
				viewHolder.tvContent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.msg_file,0, 0, 0);
				
			}
			else
			{
				text = PubMsgDef.getfileName(entity.getText()) + "(" + entity.getMsgDownRatio() + "%)";
				viewHolder.tvContent.setText(text);
				UpdateView(viewHolder.tvContent, entity.getMsgStyle(), entity.getMsgDownRatio(),isComMsg,entity.getSkim());
				
			}
			
			paint = viewHolder.tvContent.getPaint();
			paint.setTextSize(viewHolder.tvContent.getTextSize());
			
			width = (int) paint.measureText(text);
			viewHolder.tvContent.setWidth(width+MSG_ICON_WIDTH + sc.dip2px(20));
			
			viewHolder.tvTime.setText("");
		}
		// audio file
		else if( 104 == entity.getMsgStyle() )
		{
			if(entity.getMsgDownRatio()>=100)
			{
				text = PubMsgDef.getfileName(entity.getText());
				
				viewHolder.tvContent.setText(text);
				// Finished audio files also keep the first download frame on the right, unlike the
				// other file styles.
				viewHolder.tvContent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.msg_audio,0, RightFileImageDown[0], 0);
				
			}
			else
			{
				text = PubMsgDef.getfileName(entity.getText()) + "(" + entity.getMsgDownRatio() + "%)";
				viewHolder.tvContent.setText(text);
				UpdateView(viewHolder.tvContent, entity.getMsgStyle(), entity.getMsgDownRatio(),isComMsg,entity.getSkim());
				
			}
			
			paint = viewHolder.tvContent.getPaint();
			paint.setTextSize(viewHolder.tvContent.getTextSize());
			
			width = (int) paint.measureText(text);
			viewHolder.tvContent.setWidth(width+MSG_ICON_WIDTH + sc.dip2px(20));
			
			viewHolder.tvTime.setText("");
		}
		else
		{
			viewHolder.tvContent.setText(entity.getText());
			// Clears icons that a recycled view may still carry from a file or voice row.
			viewHolder.tvContent.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			paint = viewHolder.tvContent.getPaint();
			paint.setTextSize(viewHolder.tvContent.getTextSize());
			width = (int) paint.measureText(entity.getText());
			viewHolder.tvContent.setWidth(width+60);
			viewHolder.tvTime.setText("");
		}
		
		
		// A new listener is set on every bind, so it always refers to the entity now shown in this
		// recycled view.
		viewHolder.tvContent.setOnClickListener(new View.OnClickListener(){
        	
        	@Override
        	public void onClick(View v) {
        		// Unfinished messages only start a download: outgoing ones and those already
        		// transferring are ignored. A playing voice clip also lands here, since its ratio
        		// holds a frame number and startTransmit is true, so a tap during playback does
        		// nothing.
        		if( entity.getMsgDownRatio() < 100)
        		{
        			if( !entity.getMsgType() || entity.getStartTransmit())
            			return ;
        			// Marked before downFile so a second tap cannot start a duplicate transfer.
        			entity.setStartTransmit(true);
        			downFile(entity);
        			return;
        		}
				switch(entity.getMsgStyle())
				{
				case 102:
					playMusic(entity.getText(), entity);
				break;
				case 105:
					Uri vuri = Uri.parse(entity.getText());
					Intent vintent = new Intent(Intent.ACTION_VIEW);
					vintent.setDataAndType(vuri, "video/*");
					try {
						ctx.startActivity(vintent);
					} catch (ActivityNotFoundException ex) {
						Toast.makeText(ctx, "请安装视频播放器播放此视频！", Toast.LENGTH_LONG).show();
					}
				break;
				case 104:
					Uri uri2 = Uri.parse(entity.getText());
					Intent intent2 = new Intent(Intent.ACTION_VIEW);
					intent2.setDataAndType(uri2, "audio/*");
					try {
						ctx.startActivity(intent2);
					} catch (ActivityNotFoundException ex) {
						Toast.makeText(ctx, "请安装视频播放器播放此视频", Toast.LENGTH_LONG).show();
					}
				break;
				case 103:
					File iFile = new File(entity.getText());
					// Images are opened only if the path names an existing regular file; otherwise
					// the tap does nothing.
					if(iFile.isFile())
					{
						Intent iIntent = new Intent();
						iIntent.setAction(Intent.ACTION_VIEW);
						iIntent.setDataAndType(Uri.fromFile(iFile), "image/*");
						try {
							ctx.startActivity(iIntent);
						} catch (ActivityNotFoundException ex) {
							Toast.makeText(ctx, "请安装视频播放器播放此视频", Toast.LENGTH_LONG).show();
						}
					}
				break;	
				}
        	}
        });
		
		viewHolder.tvContent.setOnLongClickListener(new View.OnLongClickListener(){
			@Override
			public boolean onLongClick(View v) {
				// Unfinished and transferring gives a cancel menu, unfinished and idle gives a
				// retry menu, both split by direction; a finished message only offers delete.
				choice = MENU_ONLY_DELETE;
			
				if (entity.getStartTransmit()) {
					if(entity.getMsgDownRatio()<100){
						if(entity.getMsgType())
							choice = MENU_RECV_CANCEL;
						else 
						    choice = MENU_SEND_CANCEL;		
					}
					else
						choice=MENU_ONLY_DELETE;
				} else {
					if(entity.getMsgDownRatio()<100){
						if (entity.getMsgType()) 
							choice = MENU_RECV_AGAIN;		
						else 
							choice = MENU_SEND_AGAIN;
					}
					else
						choice=MENU_ONLY_DELETE;
				}
				
				// The dialog row comes from items[choice], and the chosen index is passed to
				// onMenuItem together with the same mode.
				AlertDialog mAlertDialog = new AlertDialog.Builder(ctx, AlertDialog.THEME_HOLO_LIGHT)
													.setItems(
														items[choice], 
														new DialogInterface.OnClickListener() {
															public void onClick(DialogInterface dialog, int which) {
																onMenuItem(entity, choice, which);
															}
														} 
													).show();
				// Returning true consumes the long press, so the click listener does not also run
				// when the finger lifts.
				mAlertDialog.setCanceledOnTouchOutside(true);
				
				// Returning true consumes the long press, so the click listener does not also
				// run when the finger lifts.
				return true;
			}
		});
		
		// The sender's name is always set but only visible for group messages.
		if(entity.getGroup())
		{
			viewHolder.tvUserName.setText(entity.getName());
			viewHolder.tvUserName.setVisibility(View.VISIBLE);
		}
		else
		{
			viewHolder.tvUserName.setText(entity.getName());
			viewHolder.tvUserName.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	/**
	 * Carries out a context menu pick; menuMode must be the mode used to build the dialog, since
	 * the same which value means different actions per mode. Every delete removes the stored
	 * history entry first, then the list row, then redraws.
	 */
	public void onMenuItem( ChatMsgEntity entity , int menuMode , int which ){
		
		swSystemConfigure sc = swSystemConfigure.getInstance();
		
		try{
			if( menuMode == MENU_ONLY_DELETE ){
				if( which == MENU_ITEM_1 ){//delete
					sc.DeleteHistoryMessage(entity.getID(), entity.getGroup());
					coll.remove(entity);
					notifyDataSetChanged();
				}
			}else if( menuMode == MENU_SEND_AGAIN ){
				if( which == MENU_ITEM_1 ){//resend
					sc.startProgress(entity);
				}else if( which == MENU_ITEM_2 ){//delete
					sc.DeleteHistoryMessage(entity.getID(), entity.getGroup());
					coll.remove(entity);
					notifyDataSetChanged();
				}
			}else if( menuMode == MENU_SEND_CANCEL ){
				if( which == MENU_ITEM_1 ){//cancel send
					// The entity is only reset to an idle, 0% state when stopFileTransmit returns
					// false; on true it is left unchanged.
					boolean bRef = sc.stopFileTransmit(entity.getID(), entity.getGroup()?1:0, entity.getPeer());
					if( !bRef ){
						entity.setMsgDownRatio(0);
						entity.setStartTransmit(false);
						sc.UpdateHistoryMessage(entity.getID(), 8, "0", entity.getGroup());
					}
				}else if( which == MENU_ITEM_2 ){//delete
					sc.DeleteHistoryMessage(entity.getID(), entity.getGroup());
					coll.remove(entity);
					notifyDataSetChanged();
				}
			}else if( menuMode == MENU_RECV_AGAIN ){
				// Receiving again flags the entity before downloading, as a tap on an unfinished
				// row does.
				if( which == MENU_ITEM_1 ){//receive again
					entity.setStartTransmit(true);
					downFile(entity);
				}else if( which == MENU_ITEM_2 ){//delete
					sc.DeleteHistoryMessage(entity.getID(), entity.getGroup());
					coll.remove(entity);
					notifyDataSetChanged();
				}
			}else if( menuMode == MENU_RECV_CANCEL ){
				if( which == MENU_ITEM_1 ){//cancel receive
					boolean bRef = sc.stopFileTransmit(entity.getID(), entity.getGroup()?1:0, entity.getPeer());
					if( !bRef ){
						entity.setMsgDownRatio(0);
						entity.setStartTransmit(false);
						sc.UpdateHistoryMessage(entity.getID(), 8, "0", entity.getGroup());
					}
				}else if( which == MENU_ITEM_2 ){//delete
					sc.DeleteHistoryMessage(entity.getID(), entity.getGroup());
					coll.remove(entity);
					notifyDataSetChanged();
				}
			}
		}catch( IOException e ){
			e.printStackTrace();
		}
		
	}
	
	private void playMusic(String name, final ChatMsgEntity entity) {
		try {
			// Only one clip plays at a time: the current one is stopped before the next starts.
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
			}
			// An entity already marked as transferring gets no new animation; otherwise any
			// running animation is reset first so its entity goes back to ratio 100 before the new
			// thread takes over.
			if(!entity.getStartTransmit())
			{
				if(animpMusic!=null && animpMusic.isAlive())
					animpMusic.reset();
				
				animpMusic = new animplayMusic(entity);
				animpMusic.start();
			}
			
			// reset must come before setDataSource; prepare runs synchronously on the calling
			// thread before playback starts.
			mMediaPlayer.reset();
			mMediaPlayer.setDataSource(name);
			mMediaPlayer.prepare();
			mMediaPlayer.start();
			// On completion, and in the catch below on any failure, the animation is reset so the
			// row returns to its still icon.
			mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					if(animpMusic!=null && animpMusic.isAlive())
						animpMusic.reset();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			if(animpMusic!=null && animpMusic.isAlive())
				animpMusic.reset();
		}
	}
	
	/**
	 * Public hook that ends playback and the animation, for callers that leave the chat screen or
	 * start other audio.
	 */
	public void stopMusic()
	{
		try {
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
			}
			if( animpMusic!=null && animpMusic.isAlive())
	    		animpMusic.reset();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void stop() {
		
	}

	/**
	 * Builds a save path under a per-style folder from the entity's file name and hands it to
	 * swSystemConfigure.getFile together with the URL, message id, group flag (1 or 0) and peer; a
	 * null entity is ignored.
	 */
	private void downFile(ChatMsgEntity entity)
	{
		if(entity != null)
		{
			swSystemConfigure sc = swSystemConfigure.getInstance();
	    	String sName;
	    	if(entity.getMsgStyle() == 102 )
	    	{
	    		sName = "/vc3_save/raw/" + PubMsgDef.getfileName(entity.getText());
	    	}
	    	else if(entity.getMsgStyle() == 105 )
	    	{
	    		sName = "/vc3_save/video/" + PubMsgDef.getfileName(entity.getText());
	    	}
	    	else if(entity.getMsgStyle() == 103 )
	    	{
	    		sName = "/vc3_save/image/" + PubMsgDef.getfileName(entity.getText());
	    	}
	    	else if(entity.getMsgStyle() == 104 )
	    	{
	    		sName = "/vc3_save/audio/" + PubMsgDef.getfileName(entity.getText());
	    	}
	    	else
	    	{
	    		sName = "/vc3_save/file/" + PubMsgDef.getfileName(entity.getText());
	    	}
	    	sc.getFile(entity.getUrl(), sName, entity.getID(), entity.getGroup()?1:0, entity.getPeer());
			
		}
	}
	
	/**
	 * Caches the row's child views so getView does not repeat findViewById on recycled rows.
	 */
	static class ViewHolder {
		
		public TextView tvSendTime;
		
		public TextView tvUserName;
		
		public TextView tvContent;

		public ImageView ivHeadPhoto;

		/**
		 * Set when the holder is created but never read by this adapter; row direction comes from
		 * getItemViewType.
		 */
		public boolean isComMsg = true;

		public TextView tvTime;
	}
	
	/**
	 * Drives the voice icon animation by writing frame numbers into the entity and asking the list
	 * to redraw every 500 ms until reset is called.
	 */
	class animplayMusic extends Thread {
		private ChatMsgEntity entity = null;
		private boolean bPlay=true;
		private int ratio=0;
		
		public animplayMusic(ChatMsgEntity entity)
		{
			// The constructor does its work on the caller's thread before start: it raises the
			// shared flag, marks the entity as playing and clears its skim value in memory and in
			// history (field code 13).
			bAnimPlay = true;
			bPlay = true;
			this.entity = entity;
			ratio = 0;
			entity.setStartTransmit(true);
			entity.setSkim(0);
			swSystemConfigure sc = swSystemConfigure.getInstance();
			sc.UpdateHistoryMessage(entity.getID(), 13, "0", entity.getGroup());
		}

		@Override
		public void run() {
			super.run();
			while (bPlay ) 
			{
				try {
					entity.setMsgDownRatio(ratio);
					// Cycles 0, 1, 2, 3, 0 over the four voice frames; UpdateView applies the same
					// modulo when drawing.
					ratio = (ratio+1)%RightVoiceToImage.length;
					mHandler.sendEmptyMessage(MSG_VOICE_PLAYING);
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// A last redraw after the loop ends so the row shows the still icon that reset set up.
			mHandler.sendEmptyMessage(MSG_VOICE_PLAYING);
		}
		
		public boolean isOnPlay() {
			return bPlay;
		}
		/**
		 * Restores the entity to a finished, idle state and clears both flags; the thread leaves
		 * its loop at the next check, up to 500 ms later.
		 */
		public void reset()
		{
			entity.setMsgDownRatio(100);
			entity.setStartTransmit(false);
			bPlay=false;
			bAnimPlay=false;
			ratio=0;
		}
	}
	
	/**
	 * Values returned by getItemViewType; they must stay within 0 to getViewTypeCount() - 1.
	 */
	public interface IMsgViewType {
		
		int IMVT_COM_MSG = 0;
		
		int IMVT_TO_MSG = 1;

	}

}
