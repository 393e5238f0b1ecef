/*
 * Serves the browser-side plugins of the form engine: it runs plugin classes chosen by request
 * parameter, stores and returns form photos, renders another form's layout with its data, and
 * feeds dictionary pickers, column introspection and a data-source tree. Photos uploaded through
 * upPhoto are kept in the HTTP session under "valueholder_photo_" keys. getPhoto and getPhotoType
 * read that session entry first and fall back to the row the tableId and id point to. Database
 * reads on a non-default source are wrapped in Dbs.setDbType and Dbs.clear so the switch is scoped
 * to the call. The dictionary settings pages hand the client the config SQL and the grid URL that
 * later requests return to getDictionaryTableInfo or getDictionaryGridInfo, and the stripped form
 * templates are cached in documentTrans across requests.
 */
package ixrano.platform6.eformclient.controller;

import ixrano.platform6.api.connectcenter.ConnectType;
import ixrano.platform6.api.connectcenter.DataBase;
import ixrano.platform6.api.expression.ExpressionParserAPI;
import ixrano.platform6.api.expression.dto.SysExpression;
import ixrano.platform6.api.session.SessionHelper;
import ixrano.platform6.api.syslookup.SysLookupAPI;
import ixrano.platform6.api.syslookup.dto.SysLookupSimpleVo;
import ixrano.platform6.api.sysuser.SysUserAPI;
import ixrano.platform6.api.sysuser.dto.SysUser;
import ixrano.platform6.commons.utils.ComUtil;
import ixrano.platform6.commons.utils.FileUtil;
import ixrano.platform6.commons.utils.JsonHelper;
import ixrano.platform6.core.dao.DbUtils;
import ixrano.platform6.core.dao.dynamicdatasource.Dbs;
import ixrano.platform6.core.mybatis.pagehelper.Page;
import ixrano.platform6.core.properties.PlatformConstant;
import ixrano.platform6.core.rest.client.RestClient;
import ixrano.platform6.core.rest.client.RestClientConfig;
import ixrano.platform6.core.rest.msg.Muti3Bean;
import ixrano.platform6.core.rest.msg.PageParameter;
import ixrano.platform6.core.rest.msg.QueryReqBean;
import ixrano.platform6.core.rest.msg.QueryRespBean;
import ixrano.platform6.core.rest.msg.ResponseMsg;
import ixrano.platform6.db.dbtabletype.dto.DbTable;
import ixrano.platform6.db.utils.DbControlUtil;
import ixrano.platform6.eform.dto.EformTabForm;
import ixrano.platform6.eformbpms.bpmopinion.Bpmopinion;
import ixrano.platform6.eformbpms.dto.EformFormInfo;
import ixrano.platform6.eformbpms.dto.EformViewContent;
import ixrano.platform6.eformbpms.dto.EformViewInfo;
import ixrano.platform6.eformbpms.service.CalculateValue;
import ixrano.platform6.eformbpms.utils.BpmsCacheUtils;
import ixrano.platform6.eformbpms.utils.BpmsEditorUtils;
import ixrano.platform6.eformbpms.utils.EformCommonUtils;
import ixrano.platform6.eformbpms.view.service.TransferColInterface;
import ixrano.platform6.eformclient.service.IEformClientDBExecutorService;
import ixrano.platform6.eformclient.service.impl.DictionaryService;
import ixrano.platform6.eformclient.vo.AjaxVO;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;
import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.core.GenericType;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.codec.Base64;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.core.io.support.ResourcePatternResolver;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Controller;
import org.springframework.util.Assert;
import org.springframework.web.bind.ServletRequestUtils;
import org.springframework.web.bind.annotation.CookieValue;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/eform/plugin")
public class BpmsPluginController {

    // 图片最大尺寸
    private final long maxFileSize = 1024000L;
    // 允许上传的图片类型，用英文逗号分隔
    private final String uploadFileType = ".jpg, .png, .gif, .bmp";
    /**
     * Logs crop failures, missing calculator classes and REST errors from the custom-info lookup.
     */
    private static Logger logger = LoggerFactory.getLogger(BpmsPluginController.class);

    /**
     * Resolves classpath:dictionaryConfig resources, both to read one dictionary XML and to list
     * all of them for getXmlList.
     */
    ResourcePatternResolver resourcePatternResolver = new PathMatchingResourcePatternResolver();
    /**
     * Source of form info, tab forms, tables and view definitions; getStringFormBoxMap,
     * getDbfieldValue and checkViewPage read through it.
     */
    @Autowired
    private BpmsCacheUtils fcUtils;

    @Autowired
    private BpmsEditorUtils editorUtils;
    /**
     * dbControlUtil
     */
    @Autowired
    private DbControlUtil dbUtils;
    /**
     * Runs the table queries: getByPK for photo rows, getCustomValue for single fields, and
     * selectList plus getFormData for the embedded form box.
     */
    @Autowired
    private IEformClientDBExecutorService service;

    /**
     * Runs the paged dictionary SQL built by the two dictionary info endpoints.
     */
    @Autowired
    private DictionaryService dictionaryService;

    /**
     * Provides the file secret-level lookups and the rules that match them against user secret
     * levels.
     */
    @Autowired
    private SysLookupAPI lookupAPI ;

    @Autowired
    private SysUserAPI userAPI ;

    /**
     * Only its DataSource is used, as the local connection when getTargetNameBySql reads column
     * metadata with dataType "-1".
     */
    @Autowired
    private JdbcTemplate jdbcTemplate;

    /**
     * 思路示例插件
     */
    @ResponseBody
    @RequestMapping(value = "/drawIdeaStyleData")
    public String drawIdeaStyleData(HttpServletRequest request) {
        // Passed unchanged as the single String argument of the plugin's getReturnValue method.
        String data =  request.getParameter ("data") ;
        String drawClassString =  request.getParameter ("drawClass") ;

        Class<?> drawClass = null;
        try {
            // Loads the class without running its static initializers, and asSubclass rejects any
            // class that is not a Bpmopinion with a ClassCastException; a missing class becomes an
            // IllegalArgumentException that names it.
            drawClass = Class.forName(drawClassString, false, Bpmopinion.class.getClassLoader()).asSubclass(Bpmopinion.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("思路示例实现类不存在：" + drawClassString, e);
        }
        Object drawClassInstance = null;
        try {
            // Needs an accessible no-argument constructor; on failure the error is only printed
            // and drawClassInstance stays null.
            drawClassInstance = drawClass.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // Stays empty when any reflective step below fails, so the caller gets an empty body
        // rather than an error.
        String result = "" ;
        try {
            // Looks up a public getReturnValue(String) on the loaded class and casts its result to
            // String, so a different return type throws ClassCastException.
            result = (String ) drawClass.getMethod ("getReturnValue" , String.class ).invoke (drawClassInstance,data);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 上传表单照片
     *
     * @param photoId  照片ID
     * @param request  HttpServletRequest
     * @return
     * @throws IOException
     */
    @RequestMapping(value = "/upPhoto", method = RequestMethod.POST, produces = "text/plain;charset=utf-8")
    @ResponseBody
    public String uploadEformPhoto(@RequestParam("photoId") final String photoId,
            final HttpServletRequest request)
        throws IOException
    {
        // 获取eformId
        final String eformId = request.getParameter("photo_eformId");
        // 获取截图的左上角横坐标
        String left = request.getParameter("x");
        // 获取截图的左上角纵坐标
        String top = request.getParameter("y");
        // 获取截图的宽度
        String width = request.getParameter("width");
        // 获取截图的高度
        String height = request.getParameter("height");

        // Throws IllegalArgumentException when the photo_eformId parameter is absent; photoId
        // comes from its own required parameter.
        Assert.notNull(eformId, "请指定表单ID!");
        MultipartFile mufile = null;
        // The file is read from the multipart field "eform_add_photo", and only a multipart
        // request carries it.
        if (request instanceof MultipartHttpServletRequest) {
            final MultipartHttpServletRequest murequest = (MultipartHttpServletRequest)request;
            mufile = murequest.getFile("eform_add_photo");
        }

        // Size is in bytes against maxFileSize (1024000), so a 1,100,000-byte file is rejected and
        // the message shows the limit in readable units.
        if (mufile.getSize() > maxFileSize) {
            throw new IOException("图片文件太大，文件大小不能超过"
                + FileUtils.byteCountToDisplaySize(maxFileSize));
        }

        // 判断文件类型
        if (!uploadFileType.contains(getExtension(mufile.getOriginalFilename()))) {
            // Reached when the lowercased extension with its dot, from getExtension, is not a
            // substring of uploadFileType; "Photo.PNG" gives ".png" and passes, while ".tiff" is
            // rejected.
            throw new IOException("文件类型错误，只接受下面类型的文件：" + uploadFileType);
        }

        // Ends up holding either the cropped image re-encoded or the uploaded bytes unchanged.
        byte[] imageByteArray = null;
        // Cropping happens only when x is given; y, width and height must then parse as integers,
        // and a parse failure is caught below and rethrown as IOException.
        if (StringUtils.isNotEmpty(left ))
        {
            // Takes the text after the last dot, keeping its case, and uses it both to find the
            // reader and to name the output format, so the crop is written in the same format as
            // the upload.
            String prefix = mufile.getOriginalFilename ().substring (mufile.getOriginalFilename ().lastIndexOf ("." ) + 1 ) ;
            Iterator iterator = ImageIO.getImageReadersByFormatName (prefix);
            try {
                // next() throws NoSuchElementException when ImageIO has no reader for that format
                // name; the catch below turns that into the crop-failure IOException.
                ImageReader reader = (ImageReader) iterator.next ();
                InputStream in = mufile.getInputStream ();
                ImageInputStream iis = ImageIO.createImageInputStream (in);
                // seekForwardOnly is true because only the first image of the stream is read.
                reader.setInput (iis , true );
                ImageReadParam param = reader.getDefaultReadParam ();
                // The region is in source pixels: x=10, y=20, width=100, height=80 reads a 100 by
                // 80 block whose top-left corner is at (10,20).
                Rectangle rect = new Rectangle (Integer.valueOf (left ), Integer.valueOf (top ), Integer.valueOf (width ), Integer.valueOf (height ));
                param.setSourceRegion (rect );
                // Reads image index 0 limited to the region set on param; the reader decodes only
                // that area.
                BufferedImage bi = reader.read (0 , param );
                ByteArrayOutputStream swapStream = new ByteArrayOutputStream ();
                ImageIO.write (bi , prefix , swapStream );

                // Wrapping and then calling array() returns the same backing array, so
                // imageByteArray is exactly the encoded output bytes.
                ByteBuffer uploadedFile = ByteBuffer.wrap (swapStream .toByteArray ());
                imageByteArray = uploadedFile.array ();
            } catch (Exception e){
                logger.error ( e.getMessage () ,e );
                throw new IOException("图片裁剪失败：" + e.getMessage(), e);
            }
        }else {
            // Without crop coordinates the upload is stored byte for byte.
            imageByteArray = mufile.getBytes ();
        }
        // 图片数据
        Map<String, byte[]> valueHolder = Collections.singletonMap( eformId + "_" + photoId, imageByteArray);
        // The attribute name and the map key both come from eformId and photoId: eformId "f1" and
        // photoId "p1" give attribute "valueholder_photo_f1_p1" holding key "f1_p1", the pair
        // getEformPhoto and getEformPhotoType look up. A second upload for the same pair replaces
        // the first.
        request.getSession().setAttribute( "valueholder_photo_" + eformId + "_" + photoId, valueHolder );

        // Replies with the JSON form of AjaxVO(true, "", ""), the success flag the upload dialog
        // expects.
        return JsonHelper.getInstance().writeValueAsString(new AjaxVO(true, "", ""));
    }

    /** 默认图片路径 */
    private static final String PHOTO_PATH = "static"+ FileUtil.getSep()+ "images"+ FileUtil.getSep()+ "platform"+ FileUtil.getSep()+ "eform"+ FileUtil.getSep()+ "morentupian.png";

    /**
     * 获取表单照片
     *
     * @param eformId   表单ID
     * @param photoId   照片ID
     * @param response
     * @throws IOException
     */
    @SuppressWarnings("unchecked")
    @RequestMapping(value = "/getPhoto", method = RequestMethod.GET)
    public void getEformPhoto(@RequestParam("eformId") final String eformId,
                              @RequestParam("photoId") String photoId,
                              @RequestParam("tableId") final String tableId,
                              @RequestParam("id") final String id,
                              final HttpServletResponse response,
                              final HttpServletRequest request)
        throws IOException
    {
        // Assert.notNull throws IllegalArgumentException for a missing eformId or photoId before
        // anything is written to the response.
        Assert.notNull(eformId);
        Assert.notNull(photoId);

        // The content type is set to image/png whatever format the stored bytes are in.
        response.setCharacterEncoding("UTF-8");
        response.setContentType("image/png");
        // A photo uploaded in this session takes priority over the database value, so an unsaved
        // upload is shown before the saved one.
        Map<String, byte[]> valueHolder1 = (Map<String, byte[]>)request.getSession().getAttribute(
            "valueholder_photo_" + eformId + "_" + photoId);
        if (valueHolder1 != null && valueHolder1.containsKey( eformId + "_" + photoId )){
            byte[] bytes = valueHolder1.get(eformId + "_" + photoId);
            // An empty stored array means no picture, and the default image is sent instead.
            if ( bytes.length > 0 ) {
                ByteArrayInputStream in = new ByteArrayInputStream (bytes );
                BufferedInputStream bis = new BufferedInputStream(in);
                // For a ByteArrayInputStream available() is the remaining length, so here it
                // equals bytes.length and is greater than zero.
                int len = in.available();
                if (len > 0) {
                    IOUtils.copy(bis, response.getOutputStream());
                }
                bis.close();
                in.close () ;
            }else { //图片为空，输出默认图片
                // The default image is resolved against the deployed web root; if the file does
                // not exist nothing is written and the body stays empty.
                String path = request.getSession ().getServletContext ().getRealPath ( "/" ) ;
                File file=new File (path, PHOTO_PATH) ;
                if(file.exists ()) {
                    FileInputStream in = new FileInputStream (file) ;
                    BufferedInputStream bis = new BufferedInputStream (in);
                    int len = in.available ();
                    if(len >0){
                        IOUtils.copy (bis , response.getOutputStream ()) ;
                    }
                    bis.close ();
                    in.close () ;
                }
            }
        } else {
            // With no session copy, table metadata and primary-key column name for tableId are
            // used to load the saved row.
            DbTable selectDbTable = dbUtils.selectDbTable(tableId);
            String pk = dbUtils.getPk(tableId);
            Map<String, Object> temp = new HashMap<String, Object>();
            if (selectDbTable != null) {
                // The data source is switched only for getByPK and reset right after so later
                // queries on this thread use the default source.
                Dbs.setDbType (selectDbTable.getDataSourceId ());
                temp = service.getByPK (selectDbTable.getTableName (), id, pk);
                Dbs.clear();
            }

            // Derives the column name from photoId: "PHOTO-db-1" gives "PHOTO" (the text before
            // "-db-"), and without that marker the last five characters are dropped, so
            // "PHOTOphoto" also gives "PHOTO". An id shorter than five characters throws
            // StringIndexOutOfBoundsException.
            String[] split = photoId.split("-db-");
            if (split.length > 1) {
                photoId = split[0];
            } else {
                photoId = photoId.substring(0, photoId.length() - 5);
            }

            // The column must exist in the row and hold a non-null value; otherwise the default
            // image is sent.
            if (temp != null && temp.containsKey(photoId) && temp.get(photoId) != null) {
                byte[] photobyte = new byte[0];
                try {
                    Object photo = temp.get(photoId);
                    // Depending on the driver the column arrives as a byte array or as a Blob, and
                    // both end up as photobyte.
                    if(photo instanceof byte[]){
                        photobyte=(byte[]) temp.get(photoId);
                    }else {
                        Blob blob = (Blob) temp.get(photoId);

                        // Only the Blob branch copies the bytes into the session, under a key with
                        // "photo" appended: eformId "f1" and column "PHOTO" give attribute
                        // "valueholder_photo_f1_PHOTOphoto" and key "f1_PHOTOphoto". A later call
                        // with photoId "PHOTOphoto" is then answered from the session.
                        photobyte = FileUtil.InputStreamToByte(blob.getBinaryStream());

                        Map<String, byte[]> valueHolder = Collections.singletonMap(eformId + "_" + photoId + "photo", photobyte);
                        request.getSession().setAttribute("valueholder_photo_" + eformId + "_" + photoId+"photo", valueHolder);
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }

                // Declared outside the try so the finally block can close it after copying.
                BufferedInputStream bis = null;
                try {
                    ByteArrayInputStream bais = new ByteArrayInputStream(photobyte);
                    bis = new BufferedInputStream(bais);
                    IOUtils.copy(bis, response.getOutputStream());

                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        bis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            } else {
                // No stored value for the column, so the default image from the web root is sent,
                // if it exists.
                String path = request.getSession ().getServletContext ().getRealPath ( "/" ) ;
                File file=new File (path, PHOTO_PATH) ;
                if(file.exists ()) {
                    FileInputStream in = new FileInputStream (file) ;
                    BufferedInputStream bis = new BufferedInputStream (in);
                    int len = in.available ();
                    if(len >0){
                        IOUtils.copy (bis , response.getOutputStream ()) ;
                    }
                    bis.close ();
                    in.close () ;
                }
            }
        }
    }


    /**
     * 获取表单照片来源类型
     *
     * @param eformId   表单ID
     * @param photoId   照片ID
     * @param response
     */
    @SuppressWarnings("unchecked")
    @RequestMapping(value = "/getPhotoType", method = RequestMethod.POST)
    @ResponseBody
    public String getEformPhotoType(@RequestParam("eformId") final String eformId,
                                    @RequestParam("photoId") String photoId,
                              @RequestParam("tableId") final String tableId,
                              @RequestParam("id") final String id,
                              final HttpServletResponse response,
                              final HttpServletRequest request)
    {
        // Throws IllegalArgumentException for a missing eformId or photoId.
        Assert.notNull(eformId);
        Assert.notNull(photoId);

        // Follows the same lookup order as getEformPhoto but returns where the picture would come
        // from: "session", "db" or "defaultPic".
        Map<String, byte[]> valueHolder1 = (Map<String, byte[]>)request.getSession().getAttribute(
                "valueholder_photo_" + eformId + "_" + photoId);
        if (valueHolder1 != null && valueHolder1.containsKey( eformId + "_" + photoId )){
            byte[] bytes = valueHolder1.get(eformId + "_" + photoId);
            // A non-empty session copy means the uploaded picture; an empty one means the default
            // picture.
            if ( bytes.length > 0 ) {
                return "session";
            }else { //图片为空，使用默认图片
                return "defaultPic";
            }
        } else {
            // Loads the row only to test whether the photo column has a value; the bytes are not
            // read.
            DbTable selectDbTable = dbUtils.selectDbTable(tableId);
            String pk = dbUtils.getPk(tableId);
            Map<String, Object> temp = new HashMap<String, Object>();
            if (selectDbTable != null) {
                Dbs.setDbType (selectDbTable.getDataSourceId ());
                temp = service.getByPK (selectDbTable.getTableName (), id, pk);
                Dbs.clear();
            }

            // Same column-name derivation as in getEformPhoto, so "PHOTO-db-1" and "PHOTOphoto"
            // both test column "PHOTO".
            String[] split = photoId.split("-db-");
            if (split.length > 1) {
                photoId = split[0];
            } else {
                photoId = photoId.substring(0, photoId.length() - 5);
            }
            if (temp != null && temp.containsKey(photoId) && temp.get(photoId) != null) {
                return "db";
            }else {
                return "defaultPic";
            }
        }
    }

    /**
     * Returns the text from the last dot on, lowercased: "a.b.JPG" gives ".jpg". A name without a
     * dot gives lastIndexOf -1, and substring(-1) throws StringIndexOutOfBoundsException.
     */
    private String getExtension(final String fileName) {
        Assert.notNull(fileName);
        return (fileName.substring(fileName.lastIndexOf("."))).toLowerCase();
    }

    /**
     * @param request
     */
    @ResponseBody
    @RequestMapping(value = "/transferColumn")
    public String transferColumn(HttpServletRequest request){
        // EformCommonUtils.instancetrans turns this class name into a TransferColInterface, whose
        // transfer result is returned unchanged.
        String className = request.getParameter("classname");
        String value = request.getParameter("value");

        TransferColInterface instancetrans = EformCommonUtils.instancetrans(className);
        return instancetrans.transfer (value);
    }

    @RequestMapping(value = "/getAllMarcos")
    @ResponseBody
    public String getAllMarcos()throws Exception{
        // Serializes every SysExpression from ExpressionParserAPI.getAll as a JSON array for the
        // macro picker.
        ObjectMapper mapper = new ObjectMapper();
        List<SysExpression> allMarcos = ExpressionParserAPI.getAll();
        return mapper.writeValueAsString(allMarcos);
    }

    @ResponseBody
    @RequestMapping(value = "/getDbfieldValue")
    public String getDbfieldValue(HttpServletRequest request) throws Exception{
        // Returned as is when id is blank, so no query runs for a record that is not saved yet.
        String fieldValue = "";
        String id = request.getParameter("id");
        String db_tableId = request.getParameter("db_tableId");
        String db_tableName = request.getParameter("db_tableName");
        String db_colName = request.getParameter("db_colName");
        String db_fk = request.getParameter("db_fk");
        if(StringUtils.isBlank(id)){
            return fieldValue;
        }

        // The table chosen by db_tableId decides which data source is queried; db_tableName is the
        // one named in the SQL.
        DbTable dbTable = fcUtils.getTablesBytableId(db_tableId);
        String dataSourceId = dbTable.getDataSourceId();

        // Each of the three identifiers must match EformCommonUtils.SQL_NAME, and a null one fails
        // too, because they are joined into the SQL text; only id is bound as a parameter.
        for (String name : new String[] {db_colName, db_tableName, db_fk}) {
            if (name == null || !name.matches(EformCommonUtils.SQL_NAME)) {
                throw new IllegalArgumentException("字段或表名不合法：" + name);
            }
        }
        // With colName NAME, table T_USER and fk USER_ID the statement is "select NAME from T_USER
        // where USER_ID=#{id}", and #{id} is filled from the id parameter.
        String sql = "select "+db_colName+" from "+db_tableName+" where "+db_fk+"=#{id}";
        // "dataSource" is the default source, so the query runs without switching.
        if (dataSourceId.equals("dataSource")) {
            fieldValue = service.getCustomValue(sql, id);
        }else{
            // Other sources are switched in for this query only and cleared afterwards.
            Dbs.setDbType(dataSourceId);
            fieldValue = service.getCustomValue(sql, id);
            Dbs.clear();
        }

        return fieldValue;
    }

    @ResponseBody
    @RequestMapping(value = "/getVirtualValue")
    public String getVirtualValue(final HttpServletRequest request)
        throws Exception
    {
        // pageParams is a JSON object read into a map and passed to the calculator together with
        // domId.
        Map<String,Object> pageParams=JsonHelper.getInstance().readValue(request.getParameter("pageParams"), Map.class);
        String domId = request.getParameter("domId");
        String calculateClass =  request.getParameter("calculateClass");

        Object instance;
        try {
            // Loads the class without initializing it and instantiates it only if it is a
            // CalculateValue; otherwise instance is null and the check below throws.
            Class<?> theClass = Class.forName(calculateClass, false, CalculateValue.class.getClassLoader());
            instance = CalculateValue.class.isAssignableFrom(theClass) ? theClass.newInstance() : null;
        } catch (ClassNotFoundException e) {
            // A missing class is logged with its name and the ClassNotFoundException is rethrown.
            logger.error("表单控件计算属性实现类不存在！calculateClass={}", calculateClass);
            throw e;
        }
        if(instance instanceof CalculateValue){
            // The calculator's string is returned as the response body.
            return ((CalculateValue)instance).doCalculate(domId,pageParams);
        }else{
            throw new Exception("表单控件计算属性实现类必须实现CalculateValue接口！");
        }

    }

    @ResponseBody
    @RequestMapping(value = "/getSecretBox")
    public ModelAndView getSecretBox(final HttpServletRequest request){
        ModelAndView mv=new ModelAndView();
        // The lookup list is read for the application id configured in RestClientConfig.
        String appId = RestClientConfig.systemid;
        Collection<SysLookupSimpleVo> fileSecret = lookupAPI.getLookUpListByTypeByAppId("PLATFORM_FILE_SECRET_LEVEL",appId);
        // The logged-in user's own secret level limits which file levels are offered.
        String userSecret = SessionHelper.getLoginSysUser(request).getSecretLevel();
        List<Map<String,String>> list = new ArrayList<Map<String,String>>();
        if(fileSecret != null && fileSecret.size()> 0)
        {
            for (Iterator<SysLookupSimpleVo> iterator = fileSecret.iterator(); iterator.hasNext();) {
                Map<String,String> map = new HashMap<String,String>();
                SysLookupSimpleVo temp = iterator.next();
                // Keeps a level only when isRelation accepts it for the user's level, so users are
                // offered only the levels that rule allows.
                if(lookupAPI.isRelation(temp.getLookupCode(),userSecret))
                {
                    map.put("lookupCode",temp.getLookupCode());
                    map.put("lookupName",temp.getLookupName());
                    list.add(map);
                }
            }
        }
        // Each entry has lookupCode and lookupName; when the lookup has no entries the list is
        // empty.
        mv.addObject("lookup",list);
        return mv;
    }

    @ResponseBody
    @RequestMapping(value = "/checkUserSecret")
    public ModelAndView checkUserSecret(final HttpServletRequest request){
        ModelAndView mv = new ModelAndView();
        String secretLevel = request.getParameter("secretLevelValue");
        // Secret words that are allowed for users handling a file at the chosen level.
        List<String> secrets =lookupAPI.getSecretWordListForUserSecret(secretLevel);
        String userIdList = request.getParameter("selectedList");
        // selectedList holds user ids separated by semicolons, such as "u1;u2".
        String userIds [] = userIdList.split(";");
        String msg = "";
        for (int i=0;i<userIds.length;i++){
            String userId = userIds[i];
            SysUser user = userAPI.getSysUserById(userId);
            String userSecretLevel = user.getSecretLevel();
            // Stops at the first user whose level is not in the allowed list and names that user
            // in msg; an empty msg means every listed user passed.
            if(!secrets.contains(userSecretLevel)){
                msg ="【"+user.getName()+"】"+"的人员密级错误！";
                break;
            }
        }
        mv.addObject("msg",msg);
        return mv ;

    }


    /**
     * Caches the stripped layout ("dom") and script ("script") of each embedded form under
     * formId_lastUpdateMillis, and is shared by all requests to this singleton controller.
     */
    private Map<String,Map<String,String>> documentTrans = new ConcurrentHashMap<>() ;
    /**
     * 通过表达获取页面传递参数值
     *
     * @param request HttpServletRequest
     * @return
     */
    @ResponseBody
    @RequestMapping(value = "/getFormBox/{style}/{targetFormId}/{fk}")
    public ModelAndView getFormContent(final HttpServletRequest request,
                                       @PathVariable("style") String style,
                                       @PathVariable("fk") String fk ,
                                       @PathVariable("targetFormId") String targetFormId,
                                       @CookieValue(value = "P_L_CODE", defaultValue = "zh_CN") String langcode )throws Exception{
        // The fk path segment becomes the column that businessId is matched on when no paralist is
        // sent.
        return getStringFormBoxMap (request , targetFormId , fk);
    }

    /**
     * 通过表达获取另一表单值
     *
     * @param request HttpServletRequest
     * @return
     */
    @ResponseBody
    @RequestMapping(value = "/getFormBox/{style}/{targetFormId}")
    public ModelAndView getFormContent(final HttpServletRequest request,
                                       @PathVariable("style") String style ,
                                       @PathVariable("targetFormId") String targetFormId,
                                       @CookieValue(value = "P_L_CODE", defaultValue = "zh_CN") String langcode )throws Exception{
        // Same as the overload above but with an empty fk, so without paralist the businessId
        // criterion is stored under the key "".
        return getStringFormBoxMap (request , targetFormId, "");

    }

    /**
     * 获取另一表单内容
     *
     * @param request HttpServletRequest
     * @param targetFormId 表单id
     * @param fk 外键
     * @return ModelAndView
     */
    private ModelAndView getStringFormBoxMap(final HttpServletRequest request, String targetFormId, String fk) throws Exception {
        ModelAndView mv = new ModelAndView() ;
        // The target form's info gives its current version and the id used to find its main table.
        EformFormInfo formInfoTarget = fcUtils.getFormInfoByFormId (targetFormId );
        // Layout, script and last-update time all come from the tab form of the current version.
        EformTabForm contentform = fcUtils.getRestEformTabForm (targetFormId, formInfoTarget.getCurrentVersion ());
        // The form's data source id is passed as the table id to find the main table.
        DbTable dbtable = fcUtils.getTablesBytableId(formInfoTarget.getDataSourceId ());

        Map<String,Object> pageParams = new HashMap<>() ;
        String businessId = request.getParameter ( "businessId" ) ;
        // pageParams and paralist are optional JSON parameters; when missing they stay empty.
        if(StringUtils.isNotBlank (request.getParameter("pageParams"))){
            pageParams = JsonHelper.getInstance().readValue(request.getParameter("pageParams") , Map.class) ;
        }

        List <Map<String, Object>> paralist = new ArrayList <Map<String, Object>>();
        if(StringUtils.isNotBlank (request.getParameter("paralist"))){
            paralist = JsonHelper.getInstance().readValue(request.getParameter("paralist") , List.class) ;
        }

        String html = "";
        String script = "";
        String id = "";
        if (contentform!=null) {
            Map<String,String> documentTran = new HashMap<>() ;
            // The last update time in the key makes an edited form miss the cache: form "F1"
            // updated at 1234 ms uses key "F1_1234".
            String key =  targetFormId + "_" + contentform.getLastUpdateDate ().getTime ();
            if(!documentTrans.containsKey (key)){
                // On a miss, removes at most one existing key that contains the form id, so an
                // older version of the same form is normally dropped before the new one is added.
                for(String ikey : documentTrans.keySet ()){
                    if(ikey != null && ikey.contains (targetFormId )){
                        documentTrans.remove (ikey) ;
                        break;
                    }
                }
                // The layout is read as UTF-8, and JSP-only markup is removed because the fragment
                // is returned as plain content.
                String htm = new String(contentform.getFormLayout(), "UTF-8");
                String regex = "<c:(.*?)</c:if>";
                String regex1 = "<c:(.*?)>";
                String regex2 = "\\$\\{map(.*?)\\}";
                // Whole <c:...</c:if> blocks are removed before lone <c:...> tags so that a
                // block's inner content goes with it; the patterns run without DOTALL, so only
                // matches within one line are removed.
                htm = htm.replaceAll(regex, "");
                htm = htm.replaceAll(regex1, "");
                // Removes ${map...} expressions that would otherwise show up as literal text.
                htm = htm.replaceAll(regex2, "");
                String scr = "";
                // A form without a script is cached with an empty script string.
                if (contentform.getFormScript () != null) {
                    scr = new String(contentform.getFormScript (), "UTF-8");
                }
                documentTran.put ( "dom" , htm ) ;
                documentTran.put ( "script" , scr ) ;
                documentTrans.put ( key , documentTran ) ;
            }else{
                documentTran = documentTrans.get (key ) ;
            }
            html = documentTran.get ("dom") ;
            script = documentTran.get ("script") ;

            Map<String,Object> entity = new HashMap<>() ;
            // Criteria come from paralist resolved against pageParams, or else one VARCHAR
            // criterion on fk: fk "MAIN_ID" and businessId "b1" give {MAIN_ID={VARCHAR=b1}}.
            if ( paralist !=null && paralist.size () >0 ) {
                entity = EformCommonUtils.parseParameter (paralist , pageParams) ;
            }else{
                Map<String,Object> a = new HashMap<>() ;
                a.put ("VARCHAR" , businessId ) ;
                entity.put(fk, a );
            }
            // The main table's source, id and name are added to pageParams for getFormData and are
            // also returned to the page.
            pageParams.put("dataSourceId", dbtable.getDataSourceId());
            pageParams.put("mainTableId", dbtable.getId());
            pageParams.put("tableName", dbtable.getTableName());
            // The query runs on the main table's data source, which is cleared right afterwards.
            Dbs.setDbType (dbtable.getDataSourceId ());
            List<Map<String,Object>> selectList = service.selectList ( dbtable.getTableName ( ) , entity);
            Dbs.clear();
            if (null != selectList && selectList.size () >0) {
                // Only the first matching row is used; its primary-key value becomes pageParams
                // "id".
                entity = selectList.get (0) ;
                Map<String,Object> temp = new HashMap<>() ;
                Map<String,String> idMap = new HashMap<String,String>() ;
                String pk = dbUtils.getPk(dbtable.getId());
                pageParams.put("id", entity.get(pk));

                // getFormData fills temp with the form data and returns the id sent back as
                // "comid".
                id =  service.getFormData( temp , idMap , (String )entity.get(pk) , dbtable , pageParams , contentform) ;

                mv.addObject ( "data" , temp ) ;
            }else{
                // With no matching row the criteria map itself is returned as "data".
                mv.addObject ( "data" , entity ) ;
            }
        }

        // When the tab form is missing, content, script and comid are empty strings and only
        // pageParams and businessId carry values.
        mv.addObject ( "pageParams" , pageParams ) ;

        mv.addObject ( "content" , html) ;
        mv.addObject ( "comid" , id) ;
        mv.addObject ( "businessId" , businessId) ;
        mv.addObject ( "script" , script) ;
        return mv;
    }

    /**加载字典EasyUI的selectTable**/
    @RequestMapping(value ="getDictionaryTableSetting")
    public ModelAndView getDictionaryTableSetting(HttpServletRequest request,HttpServletResponse reponse){
        ModelAndView mav = new ModelAndView();
        SAXReader reader = new SAXReader();
        // Names a file under classpath:dictionaryConfig; the default "" points at the directory
        // itself.
        String xml= ServletRequestUtils.getStringParameter(request,"xml","");

        ObjectMapper mapper = new ObjectMapper();
        ArrayNode dataGridColModel = mapper.createArrayNode();

        ArrayNode mapping = mapper.createArrayNode();
        String sqlStr = "";
        // try-with-resources closes the config stream even when parsing fails.
        try (InputStream is = resourcePatternResolver.getResource("classpath:dictionaryConfig/"+xml).getInputStream()) {
            //获取xml文件对象
            Document document = reader.read(is);
            //获取根节点元素对象
            Element node = document.getRootElement();
            // The text of the <sql> element is passed to the page, which later sends it back to
            // the info endpoint.
            Element sql = node.element("sql");
            sqlStr = sql.getData().toString();

            // Every <field> gives a grid column and a mapping entry; display, name, width,
            // isHidden, targetName and filter must all be present or a NullPointerException ends
            // the request.
            List<Element> list= node.elements("field");
            Iterator iterator=list.iterator();
            while(iterator.hasNext()){
                Element field=(Element)iterator.next();
                ObjectNode jo = mapper.createObjectNode();
                jo.put("label",(String)field.element("display").getData());
                jo.put("name",(String)field.element("name").getData());
                jo.put("width",(String)field.element("width").getData());
                // Hidden only when isHidden is exactly "true"; any other text leaves the column
                // visible.
                if(field.element("isHidden").getData().equals("true")){
                    jo.put("hidden",true);
                }
                jo.put("align","center");
                dataGridColModel.add(jo);

                ObjectNode mapVar = mapper.createObjectNode();
                mapVar.put("name",(String)field.element("name").getData());
                mapVar.put("targetName",(String)field.element("targetName").getData());
                // Only fields with filter "true" are searched when the user types a keyword in
                // getDictionaryTableInfo.
                if(field.element("filter").getData().equals("true")){
                    mapVar.put("filter",true);//过滤：默认false
                }else{
                    mapVar.put("filter",false);
                }
                mapping.add(mapVar);
            }
        } catch (DocumentException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        mav.addObject("dataGridColModel",dataGridColModel);
        mav.addObject("mapping",mapping);
        mav.addObject("sql",sqlStr);
        // The grid loads its rows from getDictionaryTableInfo with the SQL and mapping given here.
        mav.addObject("jgGridUrl","eform/plugin/getDictionaryTableInfo");
        mav.setViewName("ixrano/platform6/eform/formdesign/js/plugins/dictionary-box/dictionarySelect");
        mav.addObject("flag","success");

        return mav;
    }

    /**加载字典EasyUI的selectDataGrid**/
    @RequestMapping(value ="getDictionaryGridSetting")
    public ModelAndView getDictionaryGridSetting(HttpServletRequest request,HttpServletResponse reponse){
        // Same as getDictionaryTableSetting but with EasyUI column keys, a numeric width and rows
        // from getDictionaryGridInfo.
        ModelAndView mav = new ModelAndView();
        SAXReader reader = new SAXReader();
        String xml= ServletRequestUtils.getStringParameter(request,"xml","");

        ObjectMapper mapper = new ObjectMapper();
        ArrayNode dataGridField = mapper.createArrayNode();
        ArrayNode mapping = mapper.createArrayNode();
        String sqlStr = "";
        try (InputStream is = resourcePatternResolver.getResource("classpath:dictionaryConfig/"+xml).getInputStream()) {
            //获取xml文件对象
            Document document = reader.read(is);
            //获取根节点元素对象
            Element node = document.getRootElement();
            Element sql = node.element("sql");
            sqlStr = sql.getData().toString();

            List<Element> list= node.elements("field");
            Iterator iterator=list.iterator();
            while(iterator.hasNext()){
                Element field=(Element)iterator.next();
                ObjectNode jo = mapper.createObjectNode();
                jo.put("field",(String)field.element("name").getData());
                jo.put("title",(String)field.element("display").getData());
                // width must be numeric text here; "80px" throws NumberFormatException, which
                // these catches do not handle.
                jo.put("width",Integer.valueOf((String)field.element("width").getData()));
                if(field.element("isHidden").getData().equals("true")){
                    jo.put("hidden",true);
                }
                jo.put("align","center");
                dataGridField.add(jo);

                ObjectNode mapVar = mapper.createObjectNode();
                mapVar.put("name",(String)field.element("name").getData());
                mapVar.put("targetName",(String)field.element("targetName").getData());
                if(field.element("filter").getData().equals("true")){
                    mapVar.put("filter",true);//过滤：默认false
                }else{
                    mapVar.put("filter",false);
                }
                mapping.add(mapVar);
            }
        } catch (DocumentException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        mav.addObject("dataGridField",dataGridField);
        mav.addObject("mapping",mapping);
        mav.addObject("sql",sqlStr);
        mav.addObject("dataGridUrl","eform/plugin/getDictionaryGridInfo");
        mav.setViewName("ixrano/platform6/eform/formdesign/js/plugins/dictionary-box/dictionarySelectEasyUI.jsp");
        mav.addObject("flag","success");

        return mav;
    }

    /**加载字典数据**/
    @ResponseBody
    @RequestMapping(value ="getDictionaryTableInfo")
    public Map<String,Object>  getDictionaryTableInfo(PageParameter pageParameter, HttpServletRequest request)throws Exception{
        HashMap<String,Object> map = new HashMap<String, Object>();
        QueryReqBean<Map<String, Object>> queryReqBean = new QueryReqBean<Map<String, Object>>();
        queryReqBean.setPageParameter(pageParameter);
        Map<String, Object> param = new HashMap<String, Object>();

        // sql arrives Base64-encoded over URL-encoded text, so it is Base64-decoded and then
        // URL-decoded as UTF-8.
        String sql = ServletRequestUtils.getStringParameter(request,"sql","");
        String base64Sql = Base64.decodeToString(sql);//base64解密
        sql = URLDecoder.decode(base64Sql, "UTF-8");//sql解码

        StringBuffer condition = new StringBuffer();
        String keyWord = ServletRequestUtils.getStringParameter(request,"keyWord","");
        String mapParam = ServletRequestUtils.getStringParameter(request,"mapParam","");
        String dataCombox= ServletRequestUtils.getStringParameter(request,"dataCombox","");
        String dataComboxType = ServletRequestUtils.getStringParameter(request,"dataComboxType","");
        String dicUniqueCode = ServletRequestUtils.getStringParameter(request, "dicUniqueCode", "");
        // Filtering is built only when a keyword is given; it is bound as "%keyWord%", a contains
        // match.
        if(StringUtils.isNotEmpty(keyWord)){
            // 关键字作为绑定变量传入，不拼进SQL
            param.put("keyWord", "%" + keyWord + "%");
            ObjectMapper mapper = new ObjectMapper();
            // mapParam is the mapping array from the settings page and is parsed only when there
            // is a keyword.
            ArrayNode ja = mapper.readValue(mapParam,ArrayNode.class);
            Iterator iterator=ja.iterator();
            while(iterator.hasNext()) {
                ObjectNode jo = (ObjectNode) iterator.next();
                // path() yields a missing node when filter is absent, and asBoolean on it is
                // false.
                Boolean filter = jo.path("filter").asBoolean();
                if (filter&&jo.get("name") != null) {
                    // Field names are checked against SQL_NAME because they are joined into the
                    // SQL text.
                    if (!jo.get("name").asText().matches(EformCommonUtils.SQL_NAME)) {
                        throw new IllegalArgumentException("字典过滤字段名不合法：" + jo.get("name").asText());
                    }
                    // On Oracle both sides are upper-cased for a case-insensitive match; on other
                    // databases the result depends on their LIKE collation.
                    if( DbUtils.isOracle()) {
                        // toString() on a text node gives the JSON form with quotes, and
                        // replaceAll removes them, so "CODE" becomes CODE.
                        String queryName=" upper("+jo.get("name").toString()+")";
                        condition.append(queryName.replaceAll("\"", "") + " like upper(#{bean.keyWord}) or ");
                    }else{
                        condition.append(jo.get("name").toString().replaceAll("\"", "") + " like #{bean.keyWord} or ");
                    }
                }
            }
        }
        if(condition.length()>0){
            // Wraps the SQL as subquery t and ORs the conditions, removing the trailing "or ":
            // fields CODE and NAME give "select * from (sql)  t where 1=1 and (CODE like
            // #{bean.keyWord} or NAME like #{bean.keyWord} )".
            sql = "select * from ("+sql+") " +" t where 1=1 and ("+condition.substring(0,condition.length()-3)+")";
        }
        // dataCombox names the source to query, used unless dataComboxType is empty or "-1";
        // Dbs.clear at the end resets it.
        if(StringUtils.isNotEmpty(dataComboxType)&&!dataComboxType.equals("-1")){
            Dbs.setDbType(dataCombox);
        }

        // Current user, department and language are passed to executeRule, which substitutes them
        // into rule expressions in the SQL.
        HashMap<String,Object> paramMaps = new HashMap<String, Object>();
        paramMaps.put("_userId",SessionHelper.getLoginSysUserId(request));
        paramMaps.put("_deptId",SessionHelper.getCurrentDeptId(request));
        paramMaps.put("_languageCode",SessionHelper.getCurrentLanguageCode());
        sql = ExpressionParserAPI.executeRule(sql,paramMaps);
        // The final SQL and the bound keyword go to the search together, and dicUniqueCode is
        // passed next to them.
        param.put("sql",sql);
        queryReqBean.setSearchParams(param);
        QueryRespBean<Map<String,Object>> result = dictionaryService.searchDictionaryByPage(queryReqBean, dicUniqueCode);
        Page<Map<String,Object>> rows = result.getResult();
        List<Map<String,Object>> list = rows.getResult();
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        // Replacing the value of an existing key does not change the key set, so the loop can
        // rewrite values while iterating over it.
        for(Map<String,Object> resultMap : list){
            Set<String> keySet = resultMap.keySet();
            for(String resultKey : keySet)
            {
                Object resultValue = resultMap.get(resultKey);
                if(resultValue instanceof Timestamp)
                {
                    // Timestamps are sent as yyyy-MM-dd text, Blobs as "" and Clobs as their text.
                    resultMap.put(resultKey,df.format(resultValue));
                }
                if(resultValue instanceof Blob)
                {
                    resultMap.put(resultKey,"");
                }
                if(resultValue instanceof Clob)
                {
                    resultMap.put(resultKey,EformCommonUtils.ClobToString((Clob)resultValue));
                }
            }
        }
        // Response keys records, page, total and rows are the ones the grid reads.
        map.put("records",result.getPageParameter().getTotalCount());
        map.put("page",result.getPageParameter().getPage());
        map.put("total",result.getPageParameter().getTotalPage());
        map.put("rows",result.getResult());
        Dbs.clear();
        return map;
    }

    /**加载字典数据**/
    @ResponseBody
    @RequestMapping(value ="getDictionaryGridInfo")
    public Map<String,Object>  getDictionaryGridInfo(PageParameter pageParameter, HttpServletRequest request)throws Exception{
        HashMap<String,Object> map = new HashMap<String, Object>();
        QueryReqBean<Map<String, Object>> queryReqBean = new QueryReqBean<Map<String, Object>>();
        queryReqBean.setPageParameter(pageParameter);
        Map<String, Object> param = new HashMap<String, Object>();

        // Unlike getDictionaryTableInfo, sql is used as sent, with no Base64 or URL decoding.
        String sql = ServletRequestUtils.getStringParameter(request,"sql","");

        StringBuffer condition = new StringBuffer();
        String keyWord = ServletRequestUtils.getStringParameter(request,"keyWord","");
        String mapParam = ServletRequestUtils.getStringParameter(request,"mapParam","");
        String dicUniqueCode = ServletRequestUtils.getStringParameter(request, "dicUniqueCode", "");
        if(StringUtils.isNotEmpty(keyWord)){
            // 关键字作为绑定变量传入，不拼进SQL
            param.put("keyWord", "%" + keyWord + "%");
            ObjectMapper mapper = new ObjectMapper();
            ArrayNode ja = mapper.readValue(mapParam,ArrayNode.class);
            Iterator iterator=ja.iterator();
            while(iterator.hasNext()) {
                ObjectNode jo = (ObjectNode) iterator.next();
                Boolean filter = jo.path("filter").asBoolean();
                if (filter&&jo.get("name") != null) {
                    // Field names are checked against SQL_NAME before they enter the SQL text.
                    if (!jo.get("name").asText().matches(EformCommonUtils.SQL_NAME)) {
                        throw new IllegalArgumentException("字典过滤字段名不合法：" + jo.get("name").asText());
                    }
                    // One case sensitivity for all databases here; there is no Oracle upper()
                    // branch.
                    condition.append(jo.get("name").toString().replaceAll("\"", "") + " like #{bean.keyWord} or ");
                }
            }
        }
        if(condition.length()>0){
            // Same subquery wrapping as in getDictionaryTableInfo, trimming the trailing "or ".
            sql = "select * from ("+sql+") " +" t where 1=1 and ("+condition.substring(0,condition.length()-3)+")";
        }

        HashMap<String,Object> paramMaps = new HashMap<String, Object>();
        paramMaps.put("_userId",SessionHelper.getLoginSysUserId(request));
        paramMaps.put("_deptId",SessionHelper.getCurrentDeptId(request));
        paramMaps.put("_languageCode",SessionHelper.getCurrentLanguageCode());
        sql = ExpressionParserAPI.executeRule(sql,paramMaps);
        param.put("sql",sql);
        queryReqBean.setSearchParams(param);
        // Runs on the data source the thread already has; this endpoint does not switch sources.
        QueryRespBean<Map<String,Object>> result = dictionaryService.searchDictionaryByPage(queryReqBean, dicUniqueCode);
        Page<Map<String,Object>> rows = result.getResult();
        List<Map<String,Object>> list = rows.getResult();
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        for(Map<String,Object> resultMap : list){
            Set<String> keySet = resultMap.keySet();
            for(String resultKey : keySet)
            {
                Object resultValue = resultMap.get(resultKey);
                if(resultValue instanceof Timestamp)
                {
                    resultMap.put(resultKey,df.format(resultValue));
                }
            }
        }
        // Only total and rows are sent, the pair the EasyUI grid reads; only Timestamp values were
        // reformatted.
        map.put("total",result.getPageParameter().getTotalCount());
        map.put("rows",result.getResult());
        return map;
    }
    /**获取字典配置xml文件列表**/
    @RequestMapping(value ="getXmlList")
    public ModelAndView getXmlList(PageParameter pageParameter,HttpServletRequest request)throws Exception{
        ModelAndView mav= new ModelAndView();
        ObjectMapper mapper = new ObjectMapper();
        // Matches the .xml files directly under dictionaryConfig on the classpath.
        String packageName = "classpath:dictionaryConfig/*.xml";
        boolean childPackage = true;
        List<String> list = getXmlName(packageName,childPackage);
        ArrayNode ja = mapper.createArrayNode();
        // Each file name is used as both id and text of a combobox entry.
        for(String name:list){
            ObjectNode jo = mapper.createObjectNode();
            jo.put("id",name);
            jo.put("text",name);
            ja.add(jo);
        }
        mav.addObject("flag","success");
        mav.addObject("xmlList",ja);
        return mav;
    }
    /**
     * Returns only the file names of the matched resources, without their paths.
     */
    public  List<String> getXmlName(String packageName, boolean childPackage) throws Exception {
        List<String> fileNames =new ArrayList<>();
        Resource[] resources = resourcePatternResolver.getResources(packageName);
        for(Resource resource : resources){
            fileNames.add(resource.getFilename());
        }
        return fileNames;
    }
    /**
     * Walks the directory at filePath, going into subdirectories only when childPackage is true;
     * each file ending in .xml adds its name taken after the last backslash.
     */
    @SuppressWarnings("unchecked")
    private  List<String> getXmlNameByFile(String filePath,List<String> className,boolean childPackage){
        List<String> myXmlName =new ArrayList<>();
        File file = new File(filePath);
        File[] childFiles = file.listFiles();
        for(File childFile : childFiles){
            if(childFile.isDirectory()){
                if(childPackage){
                    myXmlName.addAll(getXmlNameByFile(childFile.getPath(),myXmlName,childPackage));
                }
            }else{
                String childFilePath = childFile.getPath();

                if(childFilePath.endsWith(".xml")){
                    childFilePath = childFilePath.substring(childFilePath.lastIndexOf("\\")+1,childFilePath.length());
                    myXmlName.add(childFilePath);
                }
            }
        }
        return myXmlName;
    }
    @RequestMapping(value = "getTargetNameBySql")
    public ModelAndView getTargetNameBySql(HttpServletRequest request,HttpServletResponse reponse) throws SQLException
    {
        ModelAndView mav = new ModelAndView();
        String queryStatement = ServletRequestUtils.getStringParameter(request, "queryStatement", "");
        String dataId = ServletRequestUtils.getStringParameter(request, "dataId", "");
        String dataType = ServletRequestUtils.getStringParameter(request, "dataType", "");
        PreparedStatement stmt = null;
        if(StringUtils.isNotEmpty(queryStatement))
        {
            // Wrapping the query as subquery t makes the metadata describe its result columns.
            queryStatement = "select t.* from  ("+queryStatement+") t";
            // Checked after wrapping, for both the ASCII and the full-width semicolon; a match
            // returns flag "failed" without touching a database.
            if(queryStatement.contains(";")||queryStatement.contains("；"))
            {
                mav.addObject("flag","failed");
                mav.addObject("error","查询语句不能包含分号！");
                return mav;
            }
            else if(queryStatement.toUpperCase().contains("ROWID "))
            {
                // The check is on the upper-cased text followed by a space, so "ROWID," is not
                // matched.
                mav.addObject("flag","failed");
                mav.addObject("error","查询语句不能rowid关键词！");
                return mav;
            }
            HashMap<String,Object> paramMaps = new HashMap<String, Object>();
            paramMaps.put("_userId",SessionHelper.getLoginSysUserId(request));
            paramMaps.put("_deptId",SessionHelper.getCurrentDeptId(request));
            paramMaps.put("_languageCode",SessionHelper.getCurrentLanguageCode());
            // Rule substitution runs after the checks, so substituted values are not checked.
            queryStatement = ExpressionParserAPI.executeRule(queryStatement,paramMaps);
            List<String> queryFieldList = new ArrayList<String>();
            // "-1" selects the local source behind jdbcTemplate; any other value uses dataId to
            // fetch connection details from the connect center.
            if(dataType.equals("-1")) {
                Connection connect = null;
                try {
                    connect = jdbcTemplate.getDataSource().getConnection();
                    stmt = connect.prepareStatement(queryStatement);
                    ResultSetMetaData data = stmt.getMetaData();//只取语句的列信息，不执行语句
                    // JDBC columns are 1-based; if the driver returns null metadata, the resulting
                    // exception is caught below and reported as failed.
                    for (int i = 1; i <= data.getColumnCount(); i++) {
                        String columnName = data.getColumnName(i);
                        queryFieldList.add(columnName);

                    }
                } catch (Exception e) {
                    // Any error, including an SQL syntax error in the statement, is returned as
                    // flag "failed" with the message.
                    mav.addObject("flag", "failed");
                    mav.addObject("error", e.getMessage());
                    return mav;
                } finally {
                    // Closes the statement and then the connection; the inner finally closes the
                    // connection again, which JDBC treats as a no-op on a closed connection.
                    try {
                        if (stmt != null) {
                            stmt.close();
                        }
                        if (connect != null) {
                            connect.close();
                        }

                    } catch (SQLException e) {
                        e.printStackTrace();
                        mav.addObject("flag", "failed");
                        mav.addObject("error", e.getMessage());
                        return mav;
                    } finally {
                        if (connect != null) {
                            connect.close();
                        }
                    }
                }
            }  else {
                // The dataId is posted as the request body, and the reply carries driver, URL,
                // user name and password.
                String url = RestClientConfig.getRestHost("connectcenter") + "/api/platform6/database/manage/getDataBase/v1";
                ResponseMsg<DataBase> responseMsg = RestClient.doPost(url, dataId, new GenericType<ResponseMsg<DataBase>>() {
                });
                if (responseMsg.getRetCode().equals("200")) {
                    DataBase dataBase = responseMsg.getResponseBody();
                    String driver = dataBase.getDriver();
                    String dataBaseUrl = dataBase.getUrlValue();
                    String name = dataBase.getUserName();
                    String pwd = dataBase.getPassWord();
                    Connection conn = null;
                    try {
                        // Loads the driver by name and opens a direct DriverManager connection,
                        // closed in the finally below.
                        Class.forName(driver);
                        conn = DriverManager.getConnection(dataBaseUrl, name, pwd);
                        stmt = conn.prepareStatement(queryStatement);
                        ResultSetMetaData data = stmt.getMetaData();//只取语句的列信息，不执行语句
                        for (int i = 1; i <= data.getColumnCount(); i++) {
                            String columnName = data.getColumnName(i);
                            queryFieldList.add(columnName);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        mav.addObject("flag", "failed");
                        mav.addObject("error", e.getMessage());
                        return mav;
                    } finally {
                        try {
                            if (stmt != null) {
                                stmt.close();
                            }
                            if (conn != null) {
                                conn.close();
                            }

                        } catch (SQLException e) {
                            e.printStackTrace();
                            mav.addObject("flag", "failed");
                            mav.addObject("error", e.getMessage());
                            return mav;
                        } finally {
                            if (conn != null) {
                                conn.close();
                            }
                        }
                    }
                } else {
                    // A non-"200" reply from the connect center becomes a RuntimeException with
                    // its error text.
                    throw new RuntimeException(responseMsg.getErrorDesc());
                }
            }
            // On success the page receives the column names in query order.
            mav.addObject("flag","success");
            mav.addObject("queryFieldList",queryFieldList);

        }else{
            mav.addObject("flag","failed");
            mav.addObject("error","查询语句为空！");
        }
        return mav;
    }

    /**
     * Both pid and type are bound to the "id" request parameter. No id loads two levels from the
     * root "-1", "1" or "8" loads two levels under that id, and any other id loads a flat list
     * from getSubDataByPid.
     */
    @RequestMapping(value = "getDataTree/tree")
    @ResponseBody
    //获取数据源树
    public List<Map<String,Object>> getDataTree(HttpServletRequest request, HttpServletResponse reponse ,@RequestParam(value = "id", required = false) String pid,@RequestParam(value = "id", required = false) String type)
    {
        List<Map<String, Object>> dataTree = new ArrayList<Map<String, Object>>();
        if(pid != null&&(!pid.equals("1"))&&!(pid.equals("8"))){
            dataTree = getSubDataByPid("1",pid);
        }else{
            // Level 2 gives nodes with children one level deep, whose own children are null.
            dataTree = getDataTreeByPid(2,pid==null?"-1":pid);
        }
        return dataTree;
    }

    /**
     * level counts how many levels are still fetched, and level 0 returns null. Starting at 2 with
     * pid "-1" gives the local node plus each top type, each with its child types, whose children
     * are null.
     */
    public List<Map<String,Object>> getDataTreeByPid(int level,String pid)
    {
        List tree = new ArrayList();
        if(level == 0)
        {
            return null;
        }
        level--;
        //调restful，获取根目录节点对象
        ConnectType parm = new ConnectType();
        parm.setParentId(pid);
        // Only the root request gets the extra "本地数据源" node with id "-1", which stands for the
        // local data source.
        if(pid.equals("-1"))
        {
            Map<String,Object> dataNode = new HashMap<String, Object>();
            dataNode.put("id","-1");
            dataNode.put("text","本地数据源");
            dataNode.put("_parentId",pid);
            dataNode.put("isShow","0");
            dataNode.put("nodeType","-1"); // 自定义属性
            dataNode.put("isSource","1");
            dataNode.put("iconSkin","");
            tree.add(dataNode);
        }
        String url = RestClientConfig.getRestHost("connectcenter") + "/api/platform6/connectcenter/connectrest/getConnectTypeList/v1";
        // Posts a ConnectType whose parentId is pid and receives its child types.
        ResponseMsg<List<ConnectType>> responseMsg = RestClient.doPost(url, parm, new GenericType<ResponseMsg<List<ConnectType>>>() {});
        if(responseMsg.getRetCode().equals("200")){
            List<ConnectType> connectTypeList = responseMsg.getResponseBody();
            for(ConnectType connectType:connectTypeList){
                Map<String,Object> dataNode = new HashMap<String, Object>();
                dataNode.put("id",connectType.getId());
                dataNode.put("text",connectType.getName());
                dataNode.put("_parentId",pid);
                dataNode.put("isShow","0");

                List<Map<String,Object>> subData = getDataTreeByPid(level,connectType.getId());
                if(subData !=null )
                {
                    // Removes any child whose id is "8" from each subtree.
                    Iterator iterator=subData.iterator();
                    while(iterator.hasNext())
                    {
                        Map<String,Object> dataMap = (Map<String, Object>) iterator.next();
                        String id = (String) dataMap.get("id");
                        if(id.equals("8")){
                            iterator.remove();
                        }

                    }
                }
                dataNode.put("children",subData);
                boolean isParentNodeOfConnectType = false;
                // Under "1" or "8", a node is marked as a parent when getConnectObjectMap returns
                // a non-empty list for connectType "1" and nodeType pid. Under any other pid the
                // isParentNodeOfConnectType call on the child id decides.
                if(pid.equals("1")||pid.equals("8")){
                    String url3 = RestClientConfig.getRestHost("connectcenter") + "/api/platform6/connectcenter/connectrest/getConnectObjectMap/v1";
                    Map<String,Object> param = new HashMap<>();
                    param.put("connectType","1");
                    param.put("nodeType",pid);
                    ResponseMsg<List<Map<String,Object>>> subResponseMsg = RestClient.doPost(url3, param, new GenericType<ResponseMsg<List<Map<String,Object>>>>() {});
                    List<Map<String,Object>> subConnectTypeList = new ArrayList<>();
                    if (subResponseMsg.getRetCode().equals("200")) {
                        subConnectTypeList = subResponseMsg.getResponseBody();
                        if(subConnectTypeList != null && subConnectTypeList.size() > 0){
                            isParentNodeOfConnectType = true ;
                        }
                    }else {
                        throw new RuntimeException(subResponseMsg.getErrorDesc());
                    }
                }else{
                    String url2 = RestClientConfig.getRestHost("connectcenter") + "/api/platform6/connectcenter/connectrest/isParentNodeOfConnectType/v1";
                    ResponseMsg<Boolean> responseMsg2 = RestClient.doPost(url2, connectType.getId(), new GenericType<ResponseMsg<Boolean>>() {});
                    if (responseMsg2.getRetCode().equals("200")) {
                        isParentNodeOfConnectType = responseMsg2.getResponseBody();
                    } else {
                        throw new RuntimeException(responseMsg2.getErrorDesc());
                    }
                }
                if(isParentNodeOfConnectType)
                {
                    // isParent is set to the string "true" and left out otherwise.
                    dataNode.put("isParent","true");
                }
                tree.add(dataNode);
            }
        }else{
            // A failed type-list call fails the whole tree with the service's error text.
            throw new RuntimeException(responseMsg.getErrorDesc());
        }
        return tree;
    }

    /**
     * Builds a flat list of connect objects under nodeType, with no children; nodeType is copied
     * onto each node for the client.
     */
    public List<Map<String,Object>> getSubDataByPid(String connectType,String nodeType)
    {
        List<Map<String,Object>> subConnectTypeList = new ArrayList<>();
        String url = RestClientConfig.getRestHost("connectcenter") + "/api/platform6/connectcenter/connectrest/getConnectObjectMap/v1";
        Map<String,Object> param = new HashMap<>();
        param.put("connectType",connectType);
        param.put("nodeType",nodeType);
        ResponseMsg<List<Map<String,Object>>> subResponseMsg = RestClient.doPost(url, param, new GenericType<ResponseMsg<List<Map<String,Object>>>>() {});

        if (subResponseMsg.getRetCode().equals("200")) {
            subConnectTypeList = subResponseMsg.getResponseBody();
            List tree = new ArrayList();
            // Each reply entry gives id and name, mapped to id and text of a tree node.
            for(Map<String,Object>data : subConnectTypeList){
                Map<String,Object> dataNode = new HashMap<String, Object>();
                dataNode.put("id",data.get("id"));
                dataNode.put("text",data.get("name"));
                dataNode.put("_parentId",nodeType);
                dataNode.put("isShow","0");
                dataNode.put("nodeType",nodeType);
                tree.add(dataNode);
            }
            return tree;
        }else {
            throw new RuntimeException(subResponseMsg.getErrorDesc());
        }
    }

    @RequestMapping("/checkViewPage/{viewid}")
    public Map<String,Object> checkViewPage(final HttpServletRequest request,
                                            @PathVariable("viewid") String viewid,
                                            @CookieValue(value = "P_L_CODE", defaultValue = "zh_CN") String langcode )throws Exception{
        Map<String, Object> mv = new HashMap<String, Object>() ;
        EformViewInfo viewInfo = fcUtils.getViewInfoById (viewid) ;
        // The content is fetched only when the view exists, for its current version.
        EformViewContent viewContent = viewInfo == null ? null : fcUtils.getViewContent(viewInfo.getId(), viewInfo.getCurrentVersion());
        if(viewInfo != null && viewContent != null){
            // The view must be enabled ("Y"), published ("1") and have a current version;
            // otherwise flag "error" is returned without a path.
            if(viewInfo.getEnabled () == null  || !viewInfo.getEnabled ( ).equals ("Y" ) || viewInfo.getPublishStatus () ==null
                    || !viewInfo.getPublishStatus ().equals ("1") ||  viewInfo.getCurrentVersion () ==null){
                mv.put ( "flag" , "error" ) ;
                return mv ;
            }

            // The last update time in the name makes changed content use a new JSP: code V1,
            // version 2, style s and time 1234 give "ixrano/eformmodule/view/V1/2/s/view1234".
            String addPath = "ixrano/eformmodule/view/" +   viewInfo.getViewCode () + "/" + viewInfo.getCurrentVersion () + "/" + viewInfo.getViewStyle ()+ "/view"+ viewContent.getLastUpdateDate ().getTime ();
            try {
                // An IOException from checkPath for this JSP under the root path makes
                // reCreateViewJsp generate it, and the same path is returned either way.
                FileUtil.checkPath(ComUtil.getRootPath()+"/"+addPath+".jsp");
            }catch (IOException e){

                fcUtils.reCreateViewJsp ( viewInfo , viewContent ) ;
            }
            mv.put ("path",  addPath) ;
            mv.put ("flag" , "success") ;
        }else{
            mv.put ( "flag" , "error" ) ;
        }
        return mv ;
    }

    @RequestMapping(value="/getInitCustomInfo/{code}/{id}", method = RequestMethod.POST)
    public ModelAndView toSearchCustomMaintenanceDTO(@PathVariable String code ,
                                                     @PathVariable String id, HttpServletRequest request) throws Exception {
        ModelAndView mav = new ModelAndView();
        try{
            // All request parameters, the code and the id are sent as one three-part bean to the
            // main service's no-paging SQL search.
            Map<String, String[]>  map = request.getParameterMap();
            String urlptr = RestClientConfig.getRestHost("main")
                    + "/api/platform6/SysDefineSelectRest/searchBySqlExecSQLNoPage/v1";
            Muti3Bean<Map<String, String[]>, String, String> parameterbean = new Muti3Bean<Map<String, String[]>, String, String>();
            parameterbean.setDto1(map);
            parameterbean.setDto2(code);
            parameterbean.setDto3(id);
            ResponseMsg<List<Map<String, Object>>> responseMsg = RestClient.doPost(urlptr, parameterbean, new GenericType<ResponseMsg<List<Map<String, Object>>>>(){});
            // A reply other than "200" is logged with the URL and thrown, and the catch below puts
            // it into the model.
            if(!responseMsg.getRetCode().equals("200"))
            {
                logger.error("url:" + urlptr + ",error:" + responseMsg.getErrorDesc());
                throw new Exception(responseMsg.getErrorDesc());
            }
            List<Map<String, Object>> result = responseMsg.getResponseBody();
            if(result != null && result.size() > 0)
            {
                // Rows are sent as a JSON string; an empty or null result is sent as "{}".
                mav.addObject("rows", JsonHelper.getInstance().writeValueAsString(result));
            }
            else
            {
                mav.addObject("rows", "{}");
            }
        } catch (Exception ex) {
            logger.error(ex.getMessage());
            mav.addObject("error", ex.getMessage());
            mav.addObject("flag", PlatformConstant.OpResult.failure);
        }
       return mav;
    }

    /** 加载字典setting信息 */
    @RequestMapping(value = "/toDictionarySelect", method = RequestMethod.GET)
    public ModelAndView toDictionarySelect(final HttpServletRequest request) throws Exception {
        // Only selects the single-select dictionary view; the settings come later from
        // getDictionaryTableSetting.
        ModelAndView mav = new ModelAndView();
        mav.setViewName("ixrano/platform6/eform/formdesign/js/plugins/dictionary-box/dictionarySelect");
        return mav;
    }
    /** 加载字典setting信息 */
    @RequestMapping(value = "/toDictionaryMutiSelect", method = RequestMethod.GET)
    public ModelAndView toDictionaryMutiSelect(final HttpServletRequest request) throws Exception {
        // Only selects the multi-select dictionary view; no model data is added.
        ModelAndView mav = new ModelAndView();
        mav.setViewName("ixrano/platform6/eform/formdesign/js/plugins/dictionary-box/dictionarySelectMuti");
        return mav;
    }
}
