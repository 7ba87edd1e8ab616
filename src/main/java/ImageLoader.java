/*
 * Loads the game images into static fields, so other classes read them as ImageLoader.cloudImage
 * and the like without keeping an instance. The constructor fills the table of frame byte lengths,
 * and loadImages must run after it, because the cupid frames are cut in sequence from one packed
 * resource using those lengths. A failure prints a message and leaves the later images unassigned.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class ImageLoader {
	public static Image cloudImage, heartImage, balloonImage, airplaneImage,arrowImage;
	public static Image[] cupidFrames=new Image[6];
	public static int[] cupidFrameSizes=new int[6];
	public static Image[] birdImages=new Image[2];
	public static Image[] eventImages=new Image[3];
	public InputStream cupidStream;
	/**
	 * Reads exactly length bytes from the current position of cupidStream, so successive calls
	 * return consecutive frames; on error it prints and returns the buffer partly filled, or null
	 * if it was never allocated.
	 */
	private byte[] readBytes(int length){
		byte[] buffer=null;
		try{
		buffer=new byte[length];
		new DataInputStream(cupidStream).readFully(buffer);
		}catch(Exception e){System.out.println( e.toString());}
		return buffer;
		}
	
	public ImageLoader(){
		
		cupidFrameSizes[0]=1159;
		cupidFrameSizes[1]=1202;
		cupidFrameSizes[2]=1166;
		cupidFrameSizes[3]=1232;
		cupidFrameSizes[4]=1302;
		cupidFrameSizes[5]=1385;
		}
	
	public final void loadImages(){	
		
	try {
			ImageLoader.cloudImage = Image.createImage("/img/nuvole.png");
			ImageLoader.heartImage = Image.createImage("/img/cuoricino.png");
			ImageLoader.arrowImage = Image.createImage("/img/freccia.png");
			cupidStream=getClass().getResourceAsStream("/img/cupido.dat");
			for(int i=0;i<6;i++)
				ImageLoader.cupidFrames[i]=Image.createImage(readBytes(cupidFrameSizes[i]),0,cupidFrameSizes[i]);
			birdImages[0]=Image.createImage("/img/uccellino0.png");
			birdImages[1]=Image.createImage("/img/uccellino1.png");
			ImageLoader.airplaneImage = Image.createImage("/img/aereo.png");
			ImageLoader.balloonImage = Image.createImage("/img/mongolfiera.png");
			eventImages[0]=Image.createImage("/img/sole.png");
			eventImages[1]=Image.createImage("/img/orologio.png");
			eventImages[2]=Image.createImage("/img/diavolo.png");
			} catch (Exception e){
				System.out.println(e.getMessage());
			}
			}
			
	}
