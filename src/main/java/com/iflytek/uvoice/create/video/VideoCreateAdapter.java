/*
 * Feeds a RecyclerView from a list of materials and uses each material's type as the view type.
 * Type 2 rows get an image holder filled by bindImageItem, and every other row gets a text holder
 * filled by bindTextItem and bindEditText. Taps are passed to a VideoItemListener along with the
 * material and the row position, and typed text is written straight back into the TextMaterial.
 * The listen button's state comes from the shared PlayerService, compared against the player and
 * playingPosition that the owner sets beforehand.
 */
package com.iflytek.uvoice.create.video;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.addubbing.R;
import com.iflytek.controlview.DensityUtils;
import com.iflytek.common.util.InputHelper;
import com.iflytek.common.util.ScreenUtil;
import com.iflytek.common.util.StringUtil;
import com.iflytek.common.util.TextWidthUtil;
import com.iflytek.commonbizhelper.image.ImageLoader;
import com.iflytek.domain.bean.ImageMaterial;
import com.iflytek.domain.bean.Material;
import com.iflytek.domain.bean.TextMaterial;
import com.iflytek.musicplayer.MediaSource;
import com.iflytek.musicplayer.PlayerService;
import com.iflytek.musicplayer.MediaPlayerWrapper.PlaybackState;
import com.iflytek.uvoice.helper.PlayButton;
import com.iflytek.uvoice.helper.PlayerHelper;

import java.util.List;

public class VideoCreateAdapter extends
        RecyclerView.Adapter<VideoCreateAdapter.VideoCreateHolder> {
    /**
     * May be null, in which case getItemCount reports 0; bindHolder and getItemViewType index it
     * directly.
     */
    private List<Material> materials;//数据源
    private VideoItemListener listener;//代理
    /**
     * Compared by identity with the service's current source, so it must be the same object that
     * was handed to the player.
     */
    private MediaSource player;
    private LayoutInflater inflater;
    private Context context;
    /**
     * -1 means no row; only this row can show progress or loading.
     */
    private int playingPosition = -1;//正在播放的itemPosition
    /**
     * When it matches a text row, that row's edit area gets the alternate background; it goes back
     * to -1 once non-blank text is typed in that row.
     */
    private int focusedPosition = -1;
    /**
     * Makes getInputLimit use getLocalInputMax instead of getInputMax.
     */
    private boolean isLocal;

    public VideoCreateAdapter(Context context, List<Material> materials, VideoItemListener listener, boolean isLocal) {
        this.context = context;
        this.materials = materials;
        this.listener = listener;
        this.isLocal = isLocal;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void onBindViewHolder(VideoCreateHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public VideoCreateHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Only a different list object triggers a full refresh; passing the same list after changing
     * it does not notify, so the caller must notify itself.
     */
    public void setMaterials(List<Material> materials) {
        if (materials != this.materials) {
            this.materials = materials;
            notifyDataSetChanged();
        }
    }

    /**
     * Does not redraw anything; the new value is used on the next bind, so call a notify method
     * after setting it.
     */
    public void setPlayingPosition(int position) {
        playingPosition = position;
    }

    public void setPlayer(MediaSource item) {
        this.player = item;
    }

    //创建Holder
    public VideoCreateHolder createHolder(ViewGroup parent, int viewType) {
        // View type 2 inflates the image row and every other value falls back to the text row, so
        // bindHolder must branch on type 2 in the same way for its casts to hold.
        if (viewType == 2) {
            return new VideoCreateImgHolder(inflater.inflate(R.layout.videocreate_image_item, parent, false));
        } else {
            return new VideoCreateTextHolder(inflater.inflate(R.layout.videocreate_text_item, parent, false));
        }
    }

    /**
     * Null holders are ignored; sizes are recomputed from the screen width on every bind.
     */
    public void bindHolder(final VideoCreateHolder holder, int position) {
        if (holder != null) {
            int screenWidth = ScreenUtil.getScreenWidth(context);
            int itemWidth = screenWidth / 3;
            int editWidth = screenWidth * 2 / 3;
            final FrameLayout.LayoutParams layout = (FrameLayout.LayoutParams) holder.imageView.getLayoutParams();
            // A third of the screen minus 10 dp on each side, with height at 3/5 of width; on a
            // 1080 px screen at density 3 this gives 360 - 60 = 300 px wide and 180 px high.
            layout.width = itemWidth - DensityUtils.dpToPx(10, context) * 2;
            layout.height = layout.width * 3 / 5;
            // A null entry skips all binding, so the recycled holder keeps showing its previous
            // row apart from the resized thumbnail.
            final Material material = materials.get(position);
            if (material != null) {
                int viewtype = getItemViewType(position);
                // Replaced on every bind so the callback always carries this row's material.
                holder.imageView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onItemClick(material, holder.imageView);
                        }
                    }
                });
                // Type 2 entries are cast to ImageMaterial and all others to TextMaterial, so a
                // type that does not match its class throws ClassCastException here.
                if (viewtype == 2) {
                    VideoCreateImgHolder imgHolder = (VideoCreateImgHolder) holder;
                    // 初始化布局大小
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imgHolder.addImgLayout.getLayoutParams();

                    // Two thirds of the screen minus 42 dp, at a 198:112.7 aspect; e.g. 720 - 126
                    // = 594 px wide gives (int)(594 * 112.7 / 198) = 338 px high.
                    params.width = editWidth - DensityUtils.dpToPx(42, context);
                    params.height = (int) (params.width * 112.7 / 198);

                    bindImageItem(imgHolder, (ImageMaterial) material, position);
                } else {
                    VideoCreateTextHolder textholder = (VideoCreateTextHolder) holder;
                    bindTextItem(textholder, (TextMaterial) material, position);
                }

                // The label is 1-based: position 0 shows "1".
                holder.indexText.setText(String.valueOf(position + 1));
            }
        }
    }

    /**
     * Without a non-blank edit_ref no image load is issued, so a recycled row keeps the picture it
     * showed before.
     */
    private void bindTextItem(final VideoCreateTextHolder holder, final TextMaterial material, final int position) {
        //原始图片
        if (StringUtil.isNotBlank(material.edit_ref)) {
            if (isLocal) {
                ImageLoader.load(holder.imageView, material.edit_ref);
            } else {
                ImageLoader.load(holder.imageView, material.edit_ref);
            }
        }

        bindEditText(holder, material, position);
        // Only type 3 text materials get a working listen button; the rest hide it as INVISIBLE,
        // so it still takes its space in the layout.
        if (material.type == 3) {
            holder.listenButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onTextClick(material, position);
                    }
                }
            });
            bindPlayButton((PlayButton) holder.listenButton, position);
            holder.listenButton.setVisibility(View.VISIBLE);
        } else {
            holder.listenButton.setVisibility(View.INVISIBLE);
        }

        // Every other row is reset to the normal background, because a recycled holder may still
        // carry the alternate one.
        if (position == focusedPosition) {
            holder.editLayout.setBackgroundResource(R.drawable.videocreate_text_empty_bg);
        } else {
            holder.editLayout.setBackgroundResource(R.drawable.videocreate_text_bg);
        }
    }

    /**
     * The shown text comes from mDesReplaceable and the hint from getShowText; the whole editor is
     * rebuilt on each bind because holders are reused across rows.
     */
    private void bindEditText(final VideoCreateTextHolder holder, final TextMaterial material, final int position) {
        String text = material.mDesReplaceable;//替换文本作为最终文本
        InputHelper inputHelper = new InputHelper(holder.editText, context,
                2, getInputLimit(material)); //编辑框的输入助手
        inputHelper.setCountEnabled(false);
        // setFilters replaces the whole filter array, so the helper and limit from the previous
        // bind are dropped.
        holder.editText.setFilters(new InputFilter[]{inputHelper});

        //重新设置输入文本的监听器
        Object tag = holder.editText.getTag();
        // The tag holds the watcher added on this view's previous bind; removing it keeps the
        // refill below from writing into the previous row's material.
        if (tag != null && tag instanceof TextWatcher) {
            TextWatcher textWatcher = (TextWatcher) tag;
            holder.editText.removeTextChangedListener(textWatcher);
        }

        holder.editText.setHint(material.getShowText());
        // Neither call reaches a watcher of this class, since the old one is removed and the new
        // one is not attached yet, so the initial fill does not call setDestinate.
        holder.editText.setText("");
        holder.editText.setText(text);

        //文本修改时，更新字数并保存文本
        TextWatcher textWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // On each edit the label shows width against limit (width 12 with limit 30 reads
                // "12/30"), and the text is saved into the material.
                if (s != null) {
                    String text = s.toString();
                    String editnumber = String.format("%1$s/%2$s", TextWidthUtil.getNonAsciiWidth(text),
                            getInputLimit(material));
                    holder.numberText.setText(editnumber);
                    material.setDestinate(text);
                    // Only non-blank text restores the normal background and clears
                    // focusedPosition; clearing the text does not bring the alternate background
                    // back.
                    if (StringUtil.isNotBlank(text)) {
                        holder.editLayout.setBackgroundResource(R.drawable.videocreate_text_bg);
                        if (position == focusedPosition) {
                            focusedPosition = -1;
                        }
                    }
                }
            }
        };
        // Kept in the tag so the next bind of this view can find it and remove it.
        holder.editText.setTag(textWatcher);
        holder.editText.addTextChangedListener(textWatcher);

        //设置数量
        String editnumber = String.format("%1$s/%2$s", (text != null) ? TextWidthUtil.getNonAsciiWidth(text) : 0,
                getInputLimit(material));
        // The initial counter uses the bound text and shows 0 when mDesReplaceable is null.
        holder.numberText.setText(editnumber);
    }

    /**
     * Progress is shown only when this row is playingPosition, a player is set, and the service's
     * current source is that same object in PLAYING state. OPENING or PREPARE shows loading, and
     * every other case, including a missing service, shows the start icon.
     */
    private void bindPlayButton(PlayButton button, int position) {
        if (button != null) {
            button.setPauseBgImg(R.drawable.list_play_pause);
            boolean loading = false;
            boolean current = false;
            if (position == playingPosition && player != null) {
                PlayerService service = PlayerHelper.getService();
                if (service != null) {
                    MediaSource playingItem = service.getCurrentSource();
                    PlaybackState state = service.getPlayState();
                    if (player == playingItem) {
                        if (state == PlaybackState.OPENING || state == PlaybackState.PREPARE) {
                            loading = true;
                        } else if (state == PlaybackState.PLAYING) {
                            current = true;
                        }
                    }
                }
            }
            if (current) {
                // Reached only when the service was non-null in the check above.
                button.setPlayProgress(PlayerHelper.getService().getProgress());
            } else if (loading) {
                button.showLoading();
            } else {
                button.setPlayStatusIcon(R.drawable.list_play_start);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The material's type field is the view type, so createHolder and bindHolder branch on the
        // same value; a null entry throws here.
        return materials.get(position).type;
    }

    /**
     * mDesImgPath picks the state. With a replacement image, the add area is hidden and the
     * preview and its buttons are active; without one, only the add area is active and it starts a
     * replace.
     */
    private void bindImageItem(final VideoCreateImgHolder holder, final ImageMaterial material, final int position) {
        //原始图片
        if (StringUtil.isNotBlank(material.edit_ref)) {
            if (isLocal) {
                ImageLoader.load(holder.imageView, material.edit_ref);
            } else {
                ImageLoader.load(holder.imageView, material.edit_ref);
            }
        }
        //替换结果显示
        if (StringUtil.isNotBlank(material.mDesImgPath)) {
            holder.addLayout.setVisibility(View.GONE);
            holder.cameraImgLayout.setVisibility(View.VISIBLE);
            ImageLoader.load(holder.cameraImg, material.mDesImgPath);

            // The listeners of the inactive state are set to null on each bind, so a recycled
            // holder cannot fire callbacks for an earlier material or position.
            holder.addLayout.setOnClickListener(null);
            // Tapping the preview and tapping the edit button both report onImageEdit.
            holder.cameraImg.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onImageEdit(material, position);
                    }
                }
            });
            holder.editButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onImageEdit(material, position);
                    }
                }
            });
            holder.replaceButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onImageReplace(material, position);
                    }
                }
            });
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onImageDelete(material, position);
                    }
                }
            });
        } else {
            holder.addLayout.setVisibility(View.VISIBLE);
            holder.cameraImgLayout.setVisibility(View.GONE);
            // Adding an image uses the same onImageReplace callback as replacing one.
            holder.addLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onImageReplace(material, position);
                    }
                }
            });

            holder.cameraImg.setOnClickListener(null);
            holder.editButton.setOnClickListener(null);
            holder.replaceButton.setOnClickListener(null);
            holder.deleteButton.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return materials != null ? materials.size() : 0;
    }

    /**
     * Both row layouts must contain the src_img and index views, since they are looked up here for
     * either holder type.
     */
    public static class VideoCreateHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView imageView;
        public TextView indexText;

        public VideoCreateHolder(View view) {
            super(view);
            imageView = (SimpleDraweeView) view.findViewById(R.id.src_img);
            indexText = (TextView) view.findViewById(R.id.index);
        }
    }

    public static class VideoCreateImgHolder extends VideoCreateHolder {
        public View addImgLayout;//替换图片
        public View addLayout;//添加图片
        public View cameraImgLayout;//显示拍摄图片
        public SimpleDraweeView cameraImg;
        public View editButton;
        public View replaceButton;
        public View deleteButton;

        public VideoCreateImgHolder(View convertView) {
            super(convertView);
            addImgLayout = convertView.findViewById(R.id.add_img_layout);
            addLayout = convertView.findViewById(R.id.add_layout);
            cameraImgLayout = convertView.findViewById(R.id.cameraimg_layout);
            cameraImg = (SimpleDraweeView) convertView.findViewById(R.id.cameraimg);
            editButton = convertView.findViewById(R.id.edit);
            replaceButton = convertView.findViewById(R.id.replace);
            deleteButton = convertView.findViewById(R.id.delete);
        }

    }

    public static class VideoCreateTextHolder extends VideoCreateHolder {
        public EditText editText;//编辑框
        public View editLayout;
        public TextView numberText;
        public PlayButton listenButton;

        public VideoCreateTextHolder(View convertView) {
            super(convertView);
            editLayout = convertView.findViewById(R.id.edit_layout);
            editText = (EditText) convertView.findViewById(R.id.edit_text);
            numberText = (TextView) convertView.findViewById(R.id.text_number);
            listenButton = (PlayButton) convertView.findViewById(R.id.listen);
        }
    }

    //获取编辑框可输入的最大长度
    private int getInputLimit(TextMaterial text) {
        // Used both for the input filter and for the counter's denominator, so the two always show
        // the same limit.
        return isLocal ? text.getLocalInputMax() : text.getInputMax();
    }

    /**
     * The position passed to each callback is the one captured at bind time and can be stale if
     * items move without a rebind.
     */
    public interface VideoItemListener {
        void onItemClick(Material material, SimpleDraweeView view);

        void onTextClick(TextMaterial material, int position);

        void onImageEdit(ImageMaterial material, int position);

        void onImageReplace(ImageMaterial material, int position);

        void onImageDelete(ImageMaterial material, int position);
    }
}
