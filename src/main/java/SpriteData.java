/*
 * Parses a sprite description from a byte buffer into region sets, frames and animations, in that
 * fixed order, reading big-endian values through DataInputStream. Frames refer to regions by set
 * and index, and animations refer to frames by index, which is how AnimatedSprite walks from an
 * animation to the rectangles it draws. A read error such as a truncated buffer is printed,
 * leaving the fields read so far filled and the rest at their defaults.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public class SpriteData { 
	
    int frameCount;              
    int animCount; 
    int tileCols;  
    int tileRows; 
    int setCount;
    short[] regionCounts;   
    Rect[][] regions;
    UnitData[] frames; 
    Animation[] anims; 

    public SpriteData() {
    	
    }
    
    public SpriteData(  byte[] buffer ) { 
        try { 
                    
        	ByteArrayInputStream byteInStream = new ByteArrayInputStream(buffer); 
            DataInputStream dataInStream = new DataInputStream(byteInStream); 
 

            // setCount is a signed byte, so a count above 127 reads negative and the array
            // allocation throws. Example: 2 sets holding 3 and 1 regions take 1 + 2 x 2 + 4 x 6 =
            // 29 bytes, each region being two shorts and two bytes.
            setCount = dataInStream.readByte(); 
            regionCounts = new short[setCount]; 
            regions = new Rect[setCount][];

            for (int i = 0; i < setCount; i++) { 
                regionCounts[i] = dataInStream.readShort(); 
                regions[i] = new Rect[regionCounts[i]]; 
                for (int j = 0; j < regionCounts[i]; j++) { 
                    regions[i][j] = new Rect(); 
                    regions[i][j].x = dataInStream.readShort(); 
                    regions[i][j].y  = dataInStream.readShort(); 
                    // Width and height are signed bytes, limited to -128 to 127; a stored 200
                    // reads as -56.
                    regions[i][j].width   = dataInStream.readByte(); 
                    regions[i][j].height  = dataInStream.readByte(); 
                } 
            } 


   
            frameCount = dataInStream.readShort(); 
            frames = new UnitData[frameCount]; 

            for (int i = 0; i < frameCount; i++) { 
                // Each frame takes 1 count byte, 8 bytes per part, 1 flag byte, 8 for the attack
                // box when flagged and 8 for the body box: a two-part attacking frame uses 34
                // bytes, a non-attacking one 26.
                byte unitCount = dataInStream.readByte(); 
                frames[i] = new UnitData(unitCount); 
                UnitData frame = frames[i]; 

                for(int j = 0; j < frame.count; j++) { 
                    // partImages must stay below setCount and partRegions below that set's region
                    // count, since AnimatedSprite.paint indexes regions with them.
                    frame.partImages[j]  = dataInStream.readByte(); 
                    frame.partRegions[j]    = dataInStream.readShort(); 
                    frame.partTransforms[j]    = dataInStream.readByte(); 
                    frame.partX[j] = dataInStream.readShort(); 
                    frame.partY[j] = dataInStream.readShort(); 
                } 

                // attackBox is read only for attacking frames, while bodyBox is always present. A frame without
                // the flag keeps the attack box that UnitData starts with.
                frame.attacking = dataInStream.readBoolean(); 
                if (frame.attacking) { 
                    frame.attackBox.x = dataInStream.readShort(); 
                    frame.attackBox.y  = dataInStream.readShort(); 
                    frame.attackBox.width   = dataInStream.readShort(); 
                    frame.attackBox.height  = dataInStream.readShort(); 
                } 

                frame.bodyBox.x = dataInStream.readShort(); 
                frame.bodyBox.y  = dataInStream.readShort(); 
                frame.bodyBox.width   = dataInStream.readShort(); 
                frame.bodyBox.height  = dataInStream.readShort(); 
            } 

			
            // The tile grid size is read as signed bytes, like the part set index.
            tileCols = dataInStream.readByte(); 
            tileRows = dataInStream.readByte(); 
             
            animCount = dataInStream.readShort(); 
            anims = new Animation[animCount]; 

            for(int i = 0; i < animCount; i++) { 
                // Each animation takes a count byte, 2 bytes per frame id, a repeats byte and a
                // looping flag, so a 4-frame animation uses 11 bytes; frame ids must be below
                // frameCount for AnimatedSprite.update to find them.
                byte animFrameCount = dataInStream.readByte(); 
                anims[i] = new Animation(animFrameCount); 
                Animation anim = anims[i]; 

                for(int j = 0; j < anim.frameTotal; j++) { 
                    anim.frameIds[j] = dataInStream.readShort(); 
                } 

                anim.repeats = dataInStream.readByte(); 
                anim.looping = dataInStream.readBoolean(); 

            } 
             
            dataInStream.close(); 
            byteInStream.close(); 
        } catch (Exception e) { 
            e.printStackTrace(); 
        } 
          
    } 

  
} 

/*

SpriteData 的结构设计可以总结为四个层级，各层紧密配合形成完整的动画解析体系：

第一层：SpriteData（总类）

SpriteData 是整个动画资源的容器，它从一段字节数据中解析出图片区域、帧和动画，统一管理其中所有与动画有关的信息。

第二层：Rect[][] regions

这是精灵图中每一个独立小图片的定义，每一个元素是一个矩形（Rect），表示图中某个子图的位置与大小。结构上，它是个二维数组，因为一个动画资源中可能有多组图片区域。

第三层：frames（帧数据定义）

帧是动画播放的基本单位，每一帧由一个或多个子图拼装而成（引用 Rect 数组中的区域）。UnitData 结构负责定义一帧的图像组成及变换参数（如翻转、偏移）：
	•	每个字段数组（如 partImages、partRegions、partX 等）用于描述一帧的构成方式；
	•	这些字段数组的长度一致，代表这一帧由多少个 Rect 子图构成。

第四层：anims（播放序列）

动画是一系列帧的顺序播放，Animation 类即为此服务。它描述的是“哪些帧应该按顺序播放”，通过帧编号数组引用这些帧。

关系示意：
	SpriteData
 ├── Rect[][] regions          ← 每个小贴图区域
 ├── UnitData[] frames         ← 帧定义
 ├──── partImages[]            ← 每帧内所用 Rect 的集合编号
 ├──── partRegions[]           ← 每帧内使用的具体区域索引
 ├──── partTransforms[]        ← 每帧内每个区域的翻转方式
 ├──── partX[] / partY[]       ← 区域偏移
 ├── Animation[] anims         ← 动画序列
 ├──── frameIds[]              ← 动画播放的帧顺序编号

这套设计允许精灵资源灵活拼装：同一个图像块可以在不同帧中以不同偏移和翻转方式呈现。

*/
