package binary.OMPService;

import binary.exceptions.BinLabException;
import binary.exceptions.Debug;
import binary.message.Aggregate;

import netscape.application.Picture;

/***

	OVERVIEW:
		builds a Picture from the packed thumbnail data
		of a media item aggregate.

	***/


public class RepThumbnailHandler {

	/**
	 * Data layout: three bytes per pixel (red, green, blue). The first two pixels hold width and
	 * height, and the rest are rows of width pixels. A 2x2 picture needs 6 pixels, which is 18
	 * bytes.
	 */
	public Picture handle( Aggregate message ) throws BinLabException {

		Picture thisPicture = new Picture();
		try {
			int length = message.get("LENGTH").getInt();
			byte data[] = message.get("BINDATA").getBinaryData();
			//length returns the number of bytes in the binary data
			//with 3 bytes in each pixel...we figure out how many we have
			int pixLen = Math.min(length, data.length) / 3;
			int dat[] = new int[pixLen];
			for( int it = 0; it < pixLen; it++ ){ //unpack the pixels
				// Alpha is forced to 0xFF so every pixel is opaque. Masking with 0xFF undoes the
				// sign extension of Java bytes.
				dat[it] = (0xFF << 24) |
					      ((0xFF & data[3*it]) << 16) |
					      ((0xFF & data[3*it+1]) << 8) |
					      (0xFF & data[(3*it)+2]);
			}
			
			//the first two pixel slots carry the width and height
			//of the new picture
			int width = dat[0] & 0x00FFFFFF;
			int height = dat[1] & 0x00FFFFFF;
			// Long multiplication keeps large sizes from overflowing. The picture must fit in the
			// pixels after the two header slots.
			if( (long) width * (long) height > (long) (pixLen - 2) ){
				throw new BinLabException("Picture cannot be processed.",
				                             700);
			}
			thisPicture = new Picture( dat, width, height, 2, width );
			thisPicture.setTrackID( message.get("TRACKID").getInt());
			thisPicture.setDirty(false);
		}
		catch(Exception e){
			Debug.out(e.toString(), 1);
			throw new BinLabException("Picture cannot be processed.",
			                             700);
		}
		return thisPicture;
	}

}
