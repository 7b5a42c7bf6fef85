/*
 * Plays frame-based sprite animation: a sheet image and SpriteData tables of regions, frames and
 * animations are loaded through an archive and copied into this object's fields by applyData. Each
 * update re-selects the animation at startAnim, picks the frame for frameIndex, and advances
 * frameIndex every frameDelay calls, looping or stopping by loopsLeft. paint then draws the picked
 * frame part by part, each part being a clipped region of the one image. currentFrame stays null
 * until the first update, so paint draws nothing before it, and the static resources field is
 * shared by all instances and rewritten by each constructor.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AnimatedSprite { 
    /**
     * Static, so each constructor call repoints it for every instance.
     */
    static ResourceArchive resources; 
    Image image; 
    SpriteData spriteData;         
    UnitData currentFrame;          
    Animation currentAnim;          
    Animation[] anims;               
    Rect[][] regions; 
    UnitData[] frames;              
    Rect bounds = new Rect();     

    short[] regionCounts; 

    int setCount;                   
    int frameCount;                  
    int animCount;                   
    int tileCols;                     
    int tileRows; 
    int frameWidth;                   
    int frameHeight;                   
    int baseWidth;    
    int baseHeight;               
    int frameIndex; 
    int frameId; 
    int animFrames;                 
    byte tickCounter = 0;           
    /**
     * Number of update calls per frame step; it must not be 0, because update takes tickCounter %
     * frameDelay and would throw ArithmeticException.
     */
    byte frameDelay = 1; 
     
    /**
     * -1 repeats without end; any other value counts the remaining extra plays and is held at 0
     * once used up.
     */
    byte loopsLeft = -1;            
    /**
     * Read by update on every call, so assigning it switches the animation on the next update; the
     * switch does not reset frameIndex.
     */
    byte startAnim;                 
    byte startFrame;               
    
    public AnimatedSprite() { 
    }
    public AnimatedSprite(String resourceName, String animName, boolean unused) { 
        resources = AppConfig.spriteArchive; 
        // The sprite archive is tried first; a name it lacks sends both the image and the sprite
        // data lookup to the animation archive instead.
        if (resources.indexOf(resourceName) < 0) { 
            resources = AppConfig.animArchive; 
        } 
        image = AppConfig.loadImage(resources, resourceName, null); 
        loadSprite(animName, resources); 
    } 

    public AnimatedSprite(Image img, SpriteData data, boolean unused) { 
        resources = AppConfig.spriteArchive; 
        image = img;
        
        // No archive lookup happens here; an exception from applyData, such as an empty frames
        // array, is printed and leaves the tables partly set.
        try { 
            spriteData = data; 
            applyData(spriteData); 
        } catch (Exception e) { 
            e.printStackTrace(); 
        } 
    }
    
    /**
     * A failure in readSprite is printed and leaves the earlier tables in place.
     */
    public void loadSprite(String animName, ResourceArchive ra) { 
        try { 
            spriteData = AppConfig.readSprite(ra, animName); 
            applyData(spriteData); 
        } catch (Exception e) { 
            e.printStackTrace(); 
        } 
    } 

    /**
     * Nothing happens on null data. Otherwise frames must hold at least one entry, since frame 0
     * supplies the bounds and sizes.
     */
    public void applyData(SpriteData data) { 
        if (data != null) { 
            // The arrays are shared with data by reference, so later changes to data's arrays show
            // up in this sprite.
            setCount = data.setCount; 
            regionCounts = data.regionCounts; 
            regions = data.regions; 
            frameCount = data.frameCount; 
            frames = data.frames; 
            animCount = data.animCount; 
            anims = data.anims; 
            tileCols = data.tileCols; 
            tileRows = data.tileRows; 

            // bounds and the base size come from frame 0's bodyBox, while frameWidth and
            // frameHeight come from its attackBox; later frames never change them.
            bounds.x      = frames[0].bodyBox.x; 
            bounds.y      = frames[0].bodyBox.y; 
            bounds.width  = frames[0].bodyBox.width;
            bounds.height = frames[0].bodyBox.height; 
            
            baseWidth = frames[0].bodyBox.width; 
            baseHeight= frames[0].bodyBox.height; 
            frameWidth  = frames[0].attackBox.width; 
            frameHeight = frames[0].attackBox.height; 
        } 
    }
    
    public void paint(Graphics g, int x, int y) { 
        try { 
            // Nothing is drawn before update has picked a frame, after clear, or while the image
            // is missing.
            if (currentFrame != null && image != null) { 
                for (int i = 0; i < currentFrame.count; i++) { 
                    short setIndex = currentFrame.partImages[i]; 
                    short regionIndex   = currentFrame.partRegions[i]; 
                    // partImages picks the region set and partRegions the rectangle within it;
                    // both must lie inside what SpriteData read, or the lookup throws and the
                    // catch below ends the whole paint call, skipping the remaining parts.
                    Rect region = regions[setIndex][regionIndex]; 
 
                    // The clip is left at the last part's rectangle when paint returns, so later
                    // drawing on g must set its own clip.
                    g.setClip(x + currentFrame.partX[i], 
                              y + currentFrame.partY[i],
                              region.width, 
                              region.height); 

                    AppConfig.drawRegion(g, image, 
                                 region.x,  
                                 region.y,  
                                 region.width, 
                                 region.height, 
                                 currentFrame.partTransforms[i], 
                                 x + currentFrame.partX[i],
                                 y + currentFrame.partY[i]); 
                } 
            }
        } catch (Exception e) { 
            e.printStackTrace(); 
        } 
    }
    
   public void update() { 
        // Re-selecting on every call makes a change to startAnim take effect at once; an
        // out-of-range startAnim falls back to animation 0.
        selectAnim(startAnim); 

        if (currentAnim != null) { 
            // Once frameIndex has run past the frame list, currentFrame keeps the last frame
            // picked, which holds a stopped animation on its final image.
            if (frameIndex < currentAnim.frameIds.length) { 
                frameId = currentAnim.frameIds[frameIndex]; 
                currentFrame = frames[frameId]; 
                animFrames = currentAnim.frameTotal; 
            } 

            // With frameDelay 3, the first and second calls only raise tickCounter; the third
            // advances frameIndex and resets the counter to 0.
            tickCounter++; 
            if (tickCounter % frameDelay == 0) { 
                frameIndex++; 
                tickCounter = 0; 
            } 

            // Trace for loopsLeft 2: the first end lowers it to 1 and restarts, the second to 0
            // and restarts, the third takes it to -1, clamps it to 0 and leaves frameIndex past
            // the end, so the animation plays three times and then holds. Because of the clamp, a
            // finite count never becomes the endless -1.
            if (frameIndex >= currentAnim.frameTotal) { 
                if (loopsLeft == -1) { 
                    resetFrame(); 
                } else { 
                    loopsLeft--; 
                    if (loopsLeft < 0) { 
                        loopsLeft = 0; 
                    } else { 
                        resetFrame(); 
                    } 
                } 
            } 
        } 
    } 

   public void selectAnim(int animIndex) { 
        // With no tables loaded, before applyData or after clear, currentAnim is left unchanged.
        if (anims == null) { 
			return;
		} 

        if (animIndex < 0 || animIndex >= anims.length) { 
            animIndex = 0; 
        } 

        currentAnim = anims[animIndex]; 
    } 
   
   /**
    * Needs a selected animation: update calls it only after checking currentAnim, and a direct
    * call while currentAnim is null throws NullPointerException.
    */
   public void resetFrame() { 
        if (startFrame >= currentAnim.frameTotal) { 
            startFrame = (byte)currentAnim.frameTotal; 
        } 
        frameIndex = startFrame; 
    } 

    /**
     * Drops the tables and the image but keeps sizes, bounds, regionCounts and the static
     * resources; afterwards update and paint do nothing until new data and an image are supplied.
     */
    public void clear() { 
        spriteData = null; 
        currentFrame = null; 
        currentAnim = null; 

        regions = null; 
        frames = null; 
        anims = null; 
        image = null; 
    } 

} 


/*

AnimatedSprite 是一个基于帧动画机制的精灵绘制类，核心功能体现在以下三个方法中：

一、paint() ── 绘制当前帧图像
	•	作用：根据当前帧 currentFrame 中的数据，将对应资源区域的图像绘制到指定屏幕位置。
	•	参数：
	•	g：Graphics 画布；
	•	x, y：绘制的屏幕坐标。
	•	过程：
	1.	遍历 currentFrame.count 个贴图片段；
	2.	每一段都包含：
	•	所属集合（partImages[i]）
	•	该集合中的区域索引（partRegions[i]）
	•	偏移量（partX[i], partY[i]）和翻转方式（partTransforms[i]）
	3.	调用 drawRegion() 方法，将图片区域绘制到指定位置。
	•	特性：
	•	可支持组合贴图（多个贴图块拼接成一个完整动画帧）；
	•	通过 Graphics.setClip() 控制绘制区域，避免图像溢出。

⸻

二、update() ── 推进动画帧状态
	•	作用：推进动画播放逻辑，包括帧切换、播放结束时刻的处理（重复/停止）。
	•	相关字段：
	•	currentAnim：当前选中的动画；
	•	frameIndex：当前播放到第几帧；
	•	frameDelay：帧间隔（控制动画播放速度）；
	•	loopsLeft：剩余重复次数（-1表示无限循环）。
	•	逻辑流程：
	1.	调用 selectAnim(startAnim) 选中动画，并判断动画是否有效；
	2.	利用 tickCounter 判断是否达到帧播放间隔；
	3.	满足后推进帧 frameIndex 向前；
	4.	如果播放到当前动画的末尾：
	•	若为无限循环（loopsLeft == -1），则调用 resetFrame() 重置动画；
	•	若有限次数，则减一重复次数，直到归零后停播。

⸻

三、selectAnim(int animIndex) ── 切换动画
	•	作用：选择要播放的动画编号（对应 SpriteData 中 anims[] 的索引）。
	•	参数：
	•	animIndex：目标动画的索引值。
	•	逻辑流程：
	1.	判断 anims 是否为空；
	2.	若 animIndex 越界，默认使用索引 0；
	3.	将 currentAnim 指向目标动画结构。

⸻

总结：这三个方法的配合方式
	•	selectAnim() 控制“播放哪个动画”；
	•	update() 控制“动画帧如何推进”；
	•	paint() 控制“帧画面如何拼装绘制到屏幕”。

调用逻辑如下：

update() → selectAnim() → resetFrame() [可选]；之后 paint()

表达的是：选动画 → 推进动画 → 若播放完 → 重置帧 → 绘图。

这种机制支持：
	•	多动画切换；
	•	翻转贴图、拼接组合动画。


*/
