/*
 * Plays one MIDI track at a time through the single Player held in player. playTrack maps a track
 * number to a resource, closes the previous player, then loads, prefetches and starts the new one,
 * looping only track 1. The static soundOn flag gates all playback.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

class SoundPlayer 
{
	
	private Player player;
        static boolean soundOn = true;
        

	public void loadPlayer(String source, String mime) {
		try {
			player = Manager.createPlayer(getClass().getResourceAsStream(source), mime);
			player.realize();
			player.prefetch();
		}
		catch (Exception ex) {
			System.out.println(ex);
		}
	}
        
        public void playTrack(int sndNumber, String type)
        {
            String source = null;
            // Number 2 or any unlisted value leaves source null, so nothing is closed or loaded
            // and any current track keeps playing.
            switch (sndNumber) {
                case 0:
                    source = "mid/opening.mid";
                    break;
                case 1:
                    source = "mid/bg.mid";
                    break;
                case 3:
                    source = "mid/level.mid";
                    break;    
                case 4:
                    source = "mid/gameover.mid";
                    break;
            }
        try {
         if(soundOn && source != null)
         {
             closePlayer();
            loadPlayer(source, type);
           
            /* Specify here as to how many times you want the audio file be played. */
            if(sndNumber == 1)
                player.setLoopCount(-1);
            player.start();
         }
        } catch (Exception e) {
        }
     }
	public void closePlayer() 
	{
            try {
                    // Errors are ignored, including the NullPointerException thrown when no track
                    // has been loaded yet.
                    player.close();
            } catch (Exception e) {

            }
        }
}
