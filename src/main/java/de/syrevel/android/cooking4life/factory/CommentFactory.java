/*
 * Builds a Comment from the text content of the date, author, authorPk and description child
 * elements of one comment element; date, author and text are trimmed, while authorPk is stored as
 * read.
 */
package de.syrevel.android.cooking4life.factory;

import de.syrevel.android.cooking4life.vo.Comment;

import org.w3c.dom.Element;

public class CommentFactory extends BaseFactory {
    /**
     * Baut ein Comment-Objekt aus dem XML zusammen.
     * 
     * @param eComment XML-Element
     * @return Ein Comment-Objekt
     */
    public static Comment create(Element eComment) {
    	// A missing child element yields an empty string from fillFromTagContent.
    	String date = FactoryHelper.fillFromTagContent(eComment, "date");
    	String author = FactoryHelper.fillFromTagContent(eComment, "author");
    	String authorPk = FactoryHelper.fillFromTagContent(eComment, "authorPk");
    	String text = FactoryHelper.fillFromTagContent(eComment, "description");
		
    	Comment comment = new Comment();
    	
    	comment.setDate(date.trim());
    	comment.setAuthor(author.trim());
    	comment.setAuthorPk(authorPk);
    	comment.setText(text.trim());
    	
        return comment;
    }

}
