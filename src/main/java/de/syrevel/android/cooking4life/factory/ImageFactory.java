package de.syrevel.android.cooking4life.factory;

import de.syrevel.android.cooking4life.vo.Image;

import org.w3c.dom.Element;

/**
 * Disse Klasse erzeugt aus dem geparsten XML-Baum ein Image-Object.
 * 
 *
 */
public class ImageFactory extends BaseFactory {
    /**
     * Baut ein Image-Object auf und gibt dieses zurück.
     * 
     * @param eImage Die Data-Definition des Image aus dem XML
     * @return Image-Object
     */
    public static Image create(Element eImage) {
    	String smallImage = eImage.getAttribute("small");
    	String mediumImage = eImage.getAttribute("medium");
    	String bigImage = eImage.getAttribute("big");
    	String username = eImage.getAttribute("username");
    	String authorPk = eImage.getAttribute("authorPk");
    	String date = eImage.getAttribute("date");
    	String pk = eImage.getAttribute("pk");
    	
    	Image image = new Image();
    	
    	image.setSmallImageUrl(smallImage);
    	image.setMediumImageUrl(mediumImage);
    	image.setBigImageUrl(bigImage);
    	image.setUsername(username);
    	image.setDate(date);
    	image.setPk(pk);
    	image.setAuthorPk(authorPk);
    	
        return image;
    }
    
    /**
     * Baut aus dem Bild String ein Image-Objekt.
     * 
     * @param input Abgeschnittene Image-URL
     * @return Image-Objekt
     */
    public static Image create(String input) {
    	// Example: "u/medium/7.jpg" becomes "u/XXX/7.jpg", then small, medium and big variants.
    	// Every occurrence of these words is replaced, including in other parts of the path.
    	String url = input.replace("small", "XXX").replace("medium", "XXX").replace("big", "XXX");
    	
    	Image image = new Image();
    	
    	image.setSmallImageUrl(url.replace("XXX", "small"));
    	image.setMediumImageUrl(url.replace("XXX", "medium"));
    	image.setBigImageUrl(url.replace("XXX", "big"));
    	
        return image;
    }
    
    /**
     * Baut aus der AuthorPK das Image-Object für das Autorenbild zusammen.
     * 
     * @param authorPk Interne Autoren-ID
     * @return Image-Object
     */
    public static Image createUserImage(String authorPk) {
    	Image image = new Image();
    	
    	// authorPk is appended as is. A null authorPk gives "null.jpg".
    	image.setBigImageUrl("http://fileserver.recipeapp.example/_user/big/" + authorPk + ".jpg");
    	image.setMediumImageUrl("http://fileserver.recipeapp.example/_user/medium/" + authorPk + ".jpg");
    	image.setSmallImageUrl("http://fileserver.recipeapp.example/_user/small/" + authorPk + ".jpg");
    	
    	return image;
    }

    /**
     * Erzeugt aus der PK (uid) eines Achievements das Image-Object für das Achievement.
     * 
     * @param pk Interne Achievement-ID
     * @return Image-Object
     */
    public static Image createAchievementImage(String pk) {
    	Image image = new Image();
    	
    	// All three sizes use the same URL.
    	image.setBigImageUrl("http://www.recipeapp.example/achievement.php?id=" + pk);
    	image.setMediumImageUrl("http://www.recipeapp.example/achievement.php?id=" + pk);
    	image.setSmallImageUrl("http://www.recipeapp.example/achievement.php?id=" + pk);
    	
    	return image;
    }
}
