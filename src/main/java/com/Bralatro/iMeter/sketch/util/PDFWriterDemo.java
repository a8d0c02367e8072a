/*
 * Writes a two-page PDF report for a sketch to the file path given as url, all from within the
 * constructor. The first page carries a logo header, the sketch name as a title, the sketch bitmap
 * scaled to fit, and a logo footer. The second page repeats the header, title and footer around a
 * table of each measurement's length, gradient, name and description. Fonts are built first
 * because the paragraphs in generatePDF and getTable use them.
 */
package com.Bralatro.iMeter.sketch.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.TextView;

import com.Bralatro.iMeter.sketch.R;
import com.Bralatro.iMeter.sketch.bean.LineInfo;
import com.Bralatro.iMeter.sketch.bean.SketchDataInfo;
import com.itextpdf.text.BadElementException;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;

public class PDFWriterDemo {
	private Context context;
	private ArrayList<LineInfo> lines;
	private ArrayList<SketchDataInfo> metas;
	private Bitmap bmp;
	private String url;
	private String sketchName;
	private Font textFont, textFont2,textFont3;
	TextView mText;
	/**
	 * Creates the fonts and generates the file at once; any font or write failure is printed and
	 * rethrown, so construction fails and the caller receives the exception.
	 */
	public PDFWriterDemo(Context context, String url, ArrayList<LineInfo> lines, ArrayList<SketchDataInfo> metas, Bitmap bmp, String sketchName) throws DocumentException, IOException {
		this.context = context;
		this.lines = lines;
		this.metas = metas;
		this.bmp = bmp;
		this.url = url;
		this.sketchName = sketchName;
		BaseFont bfChinese;
		try {
			// Uses a CJK font from iText's Asian font set with a horizontal Unicode encoding, not
			// embedded, so the title and table can show Chinese text.
			bfChinese = BaseFont.createFont("STSongStd-Light",
			                "UniGB-UCS2-H", false);
			textFont = new Font(bfChinese, 30);
			textFont2 = new Font(Font.FontFamily.COURIER, 30);
			textFont3 = new Font(bfChinese,10);
			generatePDF();
		} catch (MalformedURLException e) {
			e.printStackTrace();
			throw e;
		} catch (DocumentException e) {
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * The output stream is opened before writing starts, so the finally block closes it even if
	 * writing fails. The same header and footer images are added on both pages, and the return
	 * value is always empty.
	 */
	private String generatePDF() throws DocumentException, MalformedURLException, IOException {
		Document document = new Document();
		FileOutputStream out = new FileOutputStream(url);
		try {
			PdfWriter.getInstance(document, out);
			document.open();
			new Font();
			Image header = getHeader(document);
			Image footer = getFooter(document);
			document.add(header);
			document.add(new Paragraph(sketchName, textFont));
			Image content = getContent(document);
			content.setAlignment(Image.MIDDLE);
			document.add(content);
			//页脚
			document.add(footer);
			// Starts the second page, which holds the measurement table.
			document.newPage();
			document.add(header);
			document.add(new Paragraph(sketchName, textFont));
			document.add(getTable(document));

			document.add(footer);
			document.close();
		} finally {
			out.close();
		}
		return "";
	}

	private PdfPTable getTable(Document document) throws DocumentException {
		// Creates four columns: length and gradient get 15 percent each, name and description 35
		// percent each, and the table fills 90 percent of the page width.
		PdfPTable table = new PdfPTable(4);
		PdfPCell cell = null;
		table.setWidthPercentage(90);
		table.setSpacingBefore(20);
		float[] width = {0.15f,0.15f,0.35f,0.35f};
		table.setWidths(width);
		// The header row uses borderless cells; each data row gets only a 1-point top border,
		// which draws a rule between rows.
		cell = new PdfPCell(new Paragraph(context.getString(R.string.length),textFont3));
		cell.setBorderWidth(0);
		table.addCell(cell);
		cell = new PdfPCell(new Paragraph(context.getString(R.string.gradient),textFont3));
		cell.setBorderWidth(0);
		table.addCell(cell);
		cell = new PdfPCell(new Paragraph(context.getString(R.string.name),textFont3));
		cell.setBorderWidth(0);
		table.addCell(cell);
		cell = new PdfPCell(new Paragraph(context.getString(R.string.description),textFont3));
		cell.setBorderWidth(0);
		table.addCell(cell);
		SketchDataInfo meta;
		int len = metas.size();
		PdfPCell pdfPCell;
		for (int i = 0; i < len; i++) {
			meta = metas.get(i);
			String length = meta.getMeasureData();
			pdfPCell = new PdfPCell(new Paragraph(length,textFont3));
			pdfPCell.setBorderWidth(0);
			pdfPCell.setBorderWidthTop(1);
			table.addCell(pdfPCell);
			String gradient = meta.getGradient();
			pdfPCell = new PdfPCell(new Paragraph(gradient,textFont3));
			pdfPCell.setBorderWidth(0);
			pdfPCell.setBorderWidthTop(1);
			table.addCell(pdfPCell);
			String name = meta.getItemName();
			pdfPCell = new PdfPCell(new Paragraph(name,textFont3));
			pdfPCell.setBorderWidth(0);
			pdfPCell.setBorderWidthTop(1);
			table.addCell(pdfPCell);
			String description = meta.getDescription();
			pdfPCell = new PdfPCell(new Paragraph(description,textFont3));
			pdfPCell.setBorderWidth(0);
			pdfPCell.setBorderWidthTop(1);
			table.addCell(pdfPCell);
		}
		return table;
	}

	/**
	 * Decodes the logo resource and re-encodes it as PNG bytes for iText, then shrinks it to 10
	 * percent. Its lower-left corner is placed 210 points left of the right edge and 70 below the
	 * top.
	 */
	private Image getHeader(Document document) throws BadElementException, MalformedURLException, IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		BitmapFactory.decodeResource(context.getResources(), R.drawable.pdf_logo).compress(Bitmap.CompressFormat.PNG, 100, baos);
		Image icon = Image.getInstance(baos.toByteArray());
		icon.setAlignment(6);
		icon.scalePercent(10);
		icon.setAbsolutePosition(document.getPageSize().getWidth() - 210, document.getPageSize().getHeight() - 70);
		return icon;
	}

	/**
	 * Uses the same logo as the header, with its lower-left corner 40 points above the bottom
	 * edge.
	 */
	private Image getFooter(Document document) throws BadElementException, MalformedURLException, IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		BitmapFactory.decodeResource(context.getResources(), R.drawable.pdf_logo).compress(Bitmap.CompressFormat.PNG, 100, baos);
		Image image = Image.getInstance(baos.toByteArray());
		image.setAlignment(6);
		image.scalePercent(10);
		image.setAbsolutePosition(document.getPageSize().getWidth() - 210, 40);
		return image;
	}

	/**
	 * Compresses the sketch bitmap to PNG and scales it to fit within the page size less 150
	 * points of width and 250 of height, keeping its aspect ratio.
	 */
	private Image getContent(Document document) throws BadElementException, MalformedURLException, IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 90, baos);
		Image image = Image.getInstance(baos.toByteArray());
		image.setAlignment(Image.MIDDLE);
		image.scaleToFit(document.getPageSize().getWidth() - 150, document.getPageSize().getHeight() - 250);
		return image;
	}

}
