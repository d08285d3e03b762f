/*
 * Splits a multi-line ingredient text into amount and name pairs, and rescales every number in a
 * text from one portion count to another. formatIngredients first looks for an amount that ends in
 * a g or l unit. Failing that, it takes the first word if cleanupIngredientsString turns it into
 * such an amount or a plain number. calculatePortions turns fractions into decimals and merges a
 * whole number with a following fraction through correctNumbers. It then finds the numbers with
 * getNumbers, scales each one and writes it back with a decimal comma.
 */
package de.syrevel.android.cooking4life.helper;

import de.syrevel.android.cooking4life.vo.Ingredient;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FormatHelper
{
	private static boolean isNumeric(String str)
	{
		boolean parse = false;
		try
		{
			Double.parseDouble(str);
			parse = true;
		}
		catch (final NumberFormatException nfe)
		{
			// nothing
		}
		return parse;
	}

	private static String cleanupIngredientsString(String temp)
	{
		// The arguments are regular expressions applied in this order, so the dot in "ca." matches
		// any character, and "ca." goes before "ca". Example: "ca. 250 gr" loses its spaces to
		// become "ca.250gr", then loses "ca." to become "250gr", and finally becomes "250g".
		return temp.replaceAll("-", "").replaceAll(" ", "").replaceAll("ca.", "").replaceAll("gr", "g").replaceAll("ca", "").replaceAll("ev", "").replaceAll("bis", "").replaceAll(",", ".").replaceAll("½", "0.5").replaceAll("¼", "0.25").replaceAll("1/2", "0.5").replaceAll("1/3", "0.3").replaceAll("1/4", "0.25").replaceAll("1/8", "0.125").replaceAll("1/16", "0.0625").replaceAll("1/16", "0.0625").replaceAll("3/4", "0.75");
	}

	public static ArrayList<Ingredient> formatIngredients(String ingredients)
	{
		final ArrayList<Ingredient> result = new ArrayList<Ingredient>();
		StringTokenizer st = new StringTokenizer(ingredients, "\n");
		// Used with matches(), so the whole cleaned amount must be one to ten digits or dots, then
		// up to two characters, then a final l or g, such as "250g", "0.5l" or "2el".
		Pattern p = Pattern.compile("[0-9.]{1,10}.?.?[lg]");
		while (st.hasMoreTokens())
		{
			String orgLine = st.nextToken();
			int posCheck = -1;
			int pos = -1;
			String line = orgLine.trim();
			line = line.toLowerCase();
			// The earlier of the first "g " and the first "l " wins; in "1 l milch, 2 g salz" that
			// is the "l " at index 2.
			int posCheck1 = line.indexOf("g ");
			if (posCheck1 != -1)
			{
				posCheck = posCheck1;
			}
			int posCheck2 = line.indexOf("l ");
			if (posCheck2 != -1)
			{
				posCheck = posCheck2;
			}
			if ((posCheck1 != -1) && (posCheck2 != -1) && (posCheck1 < posCheck2))
			{
				posCheck = posCheck1;
			}
			else if ((posCheck1 != -1) && (posCheck2 != -1) && (posCheck1 >= posCheck2))
			{
				posCheck = posCheck2;
			}

			if (posCheck != -1)
			{
				String temp = line.substring(0, posCheck + 1);
				temp = cleanupIngredientsString(temp);
				Matcher m = p.matcher(temp);
				if (m.matches())
				{
					pos = posCheck;
				}
			}

			if (pos == -1)
			{
				// Each replacement keeps the length, so a space index found in line still points
				// at the same character of orgLine. The hyphens bind qualifiers to the number so
				// the first space follows the whole amount: "ca. 3 eier" becomes "ca.-3 eier", and
				// "ca.-3" cleans to "3".
				line = line.replaceAll("ca. ", "ca.-");
				line = line.replaceAll("ca ", "ca-");
				line = line.replaceAll("ev ", "ev-");
				line = line.replaceAll(" -", "--");
				line = line.replaceAll("- ", "--");
				line = line.replaceAll(" bis ", "-bis-");
				posCheck = line.indexOf(" ");
				if (posCheck != -1)
				{
					String temp = line.substring(0, posCheck);
					temp = cleanupIngredientsString(temp);
					Matcher m = p.matcher(temp);
					if (m.matches())
					{
						pos = posCheck;
					}
					else if (isNumeric(temp))
					{
						pos = posCheck;
					}
				}
			}

			String first;
			String second;
			if (pos == -1)
			{
				first = "";
				second = orgLine;
			}
			else
			{
				first = orgLine.substring(0, pos + 1);
				second = orgLine.substring(pos + 1);
			}
			Ingredient ing = new Ingredient(first.trim(), second.trim());
			result.add(ing);
		}

		return result;
	}

	public static String calculatePortions(String text, int portions, int portionsOrg)
	{

		if (portions == portionsOrg)
		{
			return text;
		}

		String result = "";
		String input = text;
		input = input.replaceAll(",", ".");
		input = input.replaceAll("½", "0.5");
		input = input.replaceAll("¼", "0.25");
		input = input.replaceAll("1/2", "0.5");
		input = input.replaceAll("1/3", "0.3");
		input = input.replaceAll("1/4", "0.25");
		input = input.replaceAll("1/8", "0.125");
		input = input.replaceAll("1/16", "0.0625");
		input = input.replaceAll("3/4", "0.75");

		input = correctNumbers(input);

		final String inputOrginal = input;

		int endIndexOfBefore = 0;
		List<String> myStringArray = getNumbers(input);
		for (String temp : myStringArray)
		{
			double value = parseNumber(temp);
			// Scales per portion, then up to the new count: 200 with portionsOrg 2 and portions 3
			// gives 300.0, which prints as "300". A portionsOrg of 0 makes the value infinite, and
			// new BigDecimal in round then throws NumberFormatException.
			value = value / (double) portionsOrg;
			String tempFormated = fmt(round(value * portions, 3, BigDecimal.ROUND_HALF_UP));
			// Collapses a repeated three-digit tail: 1 scaled from 3 portions to 1 rounds to
			// 0.333, which becomes "0.3" and then "0,3".
			tempFormated = tempFormated.replace(".111", ".1");
			tempFormated = tempFormated.replace(".222", ".2");
			tempFormated = tempFormated.replace(".333", ".3");
			tempFormated = tempFormated.replace(".444", ".4");
			tempFormated = tempFormated.replace(".555", ".5");
			tempFormated = tempFormated.replace(".666", ".6");
			tempFormated = tempFormated.replace(".777", ".7");
			tempFormated = tempFormated.replace(".888", ".8");
			tempFormated = tempFormated.replace(".999", ".9");
			tempFormated = tempFormated.replace(".", ",");

			// search from the end of the previous number so repeated digits are matched in order
			int endIndexOf = inputOrginal.indexOf(temp, endIndexOfBefore) + temp.length();

			String tempPart = inputOrginal.substring(endIndexOfBefore, endIndexOf);
			result = result + tempPart.replace(temp, tempFormated);
			endIndexOfBefore = endIndexOf;
		}
		result = result + inputOrginal.subSequence(endIndexOfBefore, inputOrginal.length());
		return result;

	}

	private static String correctNumbers(String input)
	{
		String output = input;
		// Finds two numbers separated only by spaces and replaces the pair with their sum, so "1
		// 0.5 kg" becomes "1.5 kg". Any such pair is summed, so "2 3" becomes "5.0".
		Pattern compile = Pattern.compile("[0-9]+[/.]*[0-9]*\\ +[0-9]+[/.]*[0-9]*");
		Matcher matcher = compile.matcher(input);
		while (matcher.find())
		{
			String group = matcher.group();
			String[] split = group.split(" ");
			double number1 = parseNumber(split[0]);
			double number2 = parseNumber(split[1]);
			double number = number1 + number2;
			output = output.replace(group, String.valueOf(number));
		}
		return output;
	}

	private static List<String> getNumbers(String input)
	{
		List<String> list = new ArrayList<String>();
		Pattern compile = Pattern.compile("[0-9]+[/.]*[0-9]*");
		Matcher matcher = compile.matcher(input);
		while (matcher.find())
		{
			String group = matcher.group();
			list.add(group);
		}
		return list;
	}

	/**
	 * Reads a number, also a fraction such as 2/3 that the replacements above leave
	 */
	private static double parseNumber(String number)
	{
		// Input with more than one slash, such as "1/2/3", falls through to parseDouble and throws
		// NumberFormatException.
		String[] parts = number.split("/");
		if (parts.length == 2)
		{
			return Double.parseDouble(parts[0]) / Double.parseDouble(parts[1]);
		}
		return Double.parseDouble(number);
	}

	private static String fmt(double d)
	{
		// Whole values print without a fraction part, so 300.0 prints as "300"; other values use
		// Double's own text, such as "1.5".
		if (d == (long) d)
		{
			return String.format("%d", (long) d);
		}
		return String.format("%s", d);
	}

	private static double round(double unrounded, int precision, int roundingMode)
	{
		BigDecimal bd = new BigDecimal(unrounded);
		BigDecimal rounded = bd.setScale(precision, roundingMode);
		return rounded.doubleValue();
	}

}
