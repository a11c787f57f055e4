/*
 * Client for a learning-service HTTP API. Most public methods pack their arguments into form
 * pairs, or into a GET URL, and pass them to a blocking response helper. That helper runs the
 * request on the calling thread and sends the outcome to one of the three LearnHttpCallback
 * methods. A 200 body goes to callback, a 500 carrying an xkb-errmsg header goes to prompt after
 * Base64 decoding, and any other status or an I/O failure goes to error. A successful login stores
 * the returned token in the shared token field, and refreshSelectedCourses uses that token to keep
 * CacheManager's list of my courses current. syncStudyRecord is the only method that moves work
 * off the caller's thread.
 */
package com.ixnozo.application.manager.impl;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.ixnozo.application.IConstant;
import com.ixnozo.application.exception.LearnException;
import com.ixnozo.application.manager.LearnHttpCallback;
import com.ixnozo.application.manager.LearnServerManager;
import com.ixnozo.application.manager.ManagerFactory;
import com.ixnozo.application.manager.cache.CacheManager;
import com.ixnozo.application.model.command.Command;
import com.ixnozo.application.model.command.Record;
import com.ixnozo.application.model.command.RecordCommand;
import com.ixnozo.application.model.result.CourseResult;
import com.ixnozo.application.model.result.LoginResult;
import com.ixnozo.application.sql.manager.CourseManager;
import com.ixnozo.application.util.Base64;
import com.ixnozo.application.util.Connection;
import com.ixnozo.application.util.Log;
import com.ixnozo.foundation.apache.lang.StringUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

public class LearnServerManagerImpl implements LearnServerManager {

    /**
     * Connect timeout in milliseconds, applied by createHttpClient; a host that does not accept
     * the connection within 5 s fails the attempt with an IOException.
     */
    public static final int ConnectionTimeout = 5000;
    /**
     * Socket read timeout in milliseconds; a response that stalls for more than 10 s raises an
     * IOException, which the POST helper retries and the GET and JSON helpers report as an error.
     */
    public static final int SoTimeout = 10000;

    private Log logger = Log.build(this.getClass());

    private Gson gson;
    private Context context;

    protected CourseManager courseManager;
    /**
     * Session token captured by a successful login in this instance; refreshSelectedCourses does
     * nothing while it is blank.
     */
    private String token;

    /**
     * Reloads the user's whole course list into CacheManager using the stored token. Page "0" and
     * size String.valueOf(Integer.MAX_VALUE), which is "2147483647", ask for everything in one
     * page. Type "2" is not a value findMyCourses forwards, so the request goes out without a type
     * field, and the grade argument is not used there. Prompts and errors are ignored, which
     * leaves the previous cache in place.
     */
    protected void refreshSelectedCourses() {
    	if(StringUtils.isNotBlank(token)) {
    		this.findMyCourses("", "2", "0", String.valueOf(Integer.MAX_VALUE), token, new LearnHttpCallback() {
				
				@Override
				public void prompt(String prompt) {
					
				}
				
				@Override
				public void error(LearnException exception) {
				}
				
				@Override
				public void callback(String result) {
					// Gson returns null for an empty body, which is why the result is checked
					// before the cache is written.
					CourseResult courseResult = gson.fromJson(result, CourseResult.class);
					
					if(courseResult != null) {
						CacheManager.getInstance().setMyCourses(courseResult.getCourses());
					}
				}
			});
    	}
    }
    
    /**
     * Dependencies come from the ManagerFactory singleton, so it must already hold a context and a
     * course manager; the context is needed later for connectivity checks.
     */
    public LearnServerManagerImpl() {
        this.gson = createGson();

        this.context = ManagerFactory.getInstance().getContext();
        this.courseManager = ManagerFactory.getInstance().getCourseManager();
    }

    @Override
    public void upgradeVersion(String version, String client,
			LearnHttpCallback callback) {
    	
    	List<NameValuePair> pairs=new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair("version", version));
        pairs.add(new BasicNameValuePair("client", client));
    	
    	response("http://learn.example/api-index-checkversion", pairs, callback);
	}

	@Override
    public void login(String name, String password, final LearnHttpCallback callback) {
        List<NameValuePair> pairs=new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair("username",name));
        pairs.add(new BasicNameValuePair("password", password));
        String url = "http://learn.example/api-user-login.html";

        this.response(url, pairs, new LearnHttpCallback() {
  			
  			@Override
  			public void prompt(String prompt) {
  				callback.prompt(prompt);
  			}
  			
  			@Override
  			public void error(LearnException exception) {
  				callback.error(exception);
  			}
  			
  			@Override
  			public void callback(String result) {
  				// The body is parsed only to look for a token; the caller still receives the raw
  				// JSON string, not this object.
  				LoginResult loginResult = gson.fromJson(result, LoginResult.class);
  				
  				// A body without a non-blank token leaves any earlier token untouched, but it is
  				// still forwarded below.
  				if(loginResult != null && StringUtils.isNotBlank(loginResult.getToken())) {
  					LearnServerManagerImpl.this.token = loginResult.getToken();

  					// Runs synchronously inside this callback, so the cache is filled before the
  					// caller's callback sees the result.
  					LearnServerManagerImpl.this.refreshSelectedCourses();
  				}
  				
  				callback.callback(result);
  			}
  		});
    }

    @Override
    public void logout(String token, LearnHttpCallback callback) {
        List<NameValuePair> pairs=new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair("token",token));
        String url = "http://learn.example/api-user-logout.html";

        this.response(url, pairs, callback);
        
        // response blocks until the request finishes or fails, so the cache is cleared after the
        // callback has run, whatever the outcome.
        CacheManager.getInstance().clear();
    }

    @Override
    public void updatePsw(String token, String original, String password, LearnHttpCallback callback) {
        List<NameValuePair> pairs=new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair("token",token));
        pairs.add(new BasicNameValuePair("original", original));
        pairs.add(new BasicNameValuePair("password", password));
        String url = "http://learn.example/api-user-update_pass.html";

        this.response(url, pairs, callback);
    }

    @Override
    public void findMessage(String token, LearnHttpCallback callback) {
        // The token is concatenated into the URL path as it stands and sent as a GET, so it takes
        // the GET helper, which has no retry.
        HttpGet request = new HttpGet("http://learn.example/api-index-message-token-"+token);

        this.response(request, callback);
    }

    @Override
    public void findBanners(LearnHttpCallback callback) {
        String url = "http://learn.example/api-index-banner.html";

        // A null pair list means the POST is sent with no body entity.
        this.response(url, null, callback);
    }

    @Override
    public void findTopCourses(String token, String page, String size, LearnHttpCallback callback) {
        List<NameValuePair> pairs=new ArrayList<NameValuePair>();
        // An empty or null token omits the token field, while page and size are always sent.
        if(StringUtils.isNotEmpty(token)){
        	pairs.add(new BasicNameValuePair("token",token));
        }	
        pairs.add(new BasicNameValuePair("page", page));
        pairs.add(new BasicNameValuePair("size", size));
        String url = "http://learn.example/api-index-indexHotCoursesList.html";

        this.response(url, pairs, callback);
    }

    @Override
    public void findCoursesToCourseware(String token, String grade, String type,
                                        String page, String size, LearnHttpCallback callback) {
        List<NameValuePair> pairs=new ArrayList<NameValuePair>();
        
        // Grade and type are forwarded only when they are known codes; for example, grade "0" or
        // "" drops the grade field entirely.
        if(StringUtils.equals(grade, "1")
        		|| StringUtils.equals(grade, "2")
        		|| StringUtils.equals(grade, "3")) {
        	pairs.add(new BasicNameValuePair("grade",grade));
        }
        if(StringUtils.equals(type, "1")
        		|| StringUtils.equals(type, "2")
        		|| StringUtils.equals(type, "3")
        		|| StringUtils.equals(type, "4")
        		|| StringUtils.equals(type, "5")
        		|| StringUtils.equals(type, "6")) {
        	pairs.add(new BasicNameValuePair("type", type));
        }
        if(StringUtils.isNotEmpty(token)){
        	pairs.add(new BasicNameValuePair("token", token));
        }
        pairs.add(new BasicNameValuePair("page", page));
        pairs.add(new BasicNameValuePair("size", size));
        String url = "http://learn.example/api-index-CoursesToCourseware.html";

        this.response(url, pairs, callback);
    }

    @Override
    public void findCourseModules(String courseId, String token, LearnHttpCallback callback) {
        List<NameValuePair> pairs=new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair("courseid", courseId));
        pairs.add(new BasicNameValuePair("token", token));
        String url = "http://learn.example/api-index-courses.html";

        this.response(url, pairs, callback);
    }

    @Override
    public void findModule(String moduleId, String token, LearnHttpCallback callback) {
        List<NameValuePair> pairs=new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair("moduleid", moduleId));
        pairs.add(new BasicNameValuePair("token", token));
        String url = "http://learn.example/api-index-courseware.html";

        this.response(url, pairs, callback);
    }

    @Override
    public void findMyCourses(String grade, String type, String page,
                              String size, String token, final LearnHttpCallback callback) {
        // Only type "0" or "1" is forwarded; any other value, such as the "2" sent by
        // refreshSelectedCourses, omits the field.
        List<NameValuePair> pairs=new ArrayList<NameValuePair>();
        if(StringUtils.equals(type, "0")
        		|| StringUtils.equals(type, "1")) {
        	pairs.add(new BasicNameValuePair("type",type));
        }
        pairs.add(new BasicNameValuePair("page", page));
        pairs.add(new BasicNameValuePair("size", size));
        pairs.add(new BasicNameValuePair("token", token));
        
        String url = "http://learn.example/api-index-MyCourses.html";

        this.response(url, pairs, new LearnHttpCallback() {
			
			@Override
			public void prompt(String prompt) {
				callback.prompt(prompt);
			}
			
			@Override
			public void error(LearnException exception) {
				callback.error(exception);
			}
			
			@Override
			public void callback(String result) {
				// The cache is updated before the caller's callback runs, so the caller can read
				// the fresh list from CacheManager.
				CourseResult courseResult = gson.fromJson(result, CourseResult.class);
				
				if(courseResult != null) {
					CacheManager.getInstance().setMyCourses(courseResult.getCourses());
				}
				
				callback.callback(result);
			}
		});
    }

    @Override
    public void findCourseFootprint(String token, LearnHttpCallback callback) {
        List<NameValuePair> pairs=new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair("token", token));
        String url = "http://learn.example/api-index-LearningRecord.html";

        this.response(url, pairs, callback);
    }

    @Override
    public void findModuleFootprint(String token, String moduleId, LearnHttpCallback callback) {
        List<NameValuePair> pairs=new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair("token", token));
        pairs.add(new BasicNameValuePair("moduleid",moduleId));
        String url = "http://learn.example/api-index-LearningRecordCourseware.html";

        this.response(url, pairs, callback);
    }

    @Override
    public void moduleComment(String token, String coursewareId,
                              String comment, LearnHttpCallback callback) {
        List<NameValuePair> pairs=new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair("token", token));
        pairs.add(new BasicNameValuePair("moduleid", coursewareId));
        pairs.add(new BasicNameValuePair("comment",comment));
        String url = "http://learn.example/api-index-coursewareAddPinglun.html";

        this.response(url, pairs, callback);
    }

    @Override
    public void moduleRank(String token, String moduleId, String rank, LearnHttpCallback callback) {
        List<NameValuePair> pairs=new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair("token", token));
        pairs.add(new BasicNameValuePair("moduleid", moduleId));
        pairs.add(new BasicNameValuePair("rank",rank));
        String url = "http://learn.example/api-index-coursewareXingjiAdd.html";

        this.response(url, pairs, callback);
    }

    @Override
    public void chooseCourse(String token, String courseids, LearnHttpCallback callback) {
        List<NameValuePair> pairs=new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair("token", token));
        
        // A comma-separated id list becomes indexed fields; for example, "12,34" yields
        // courseids[0]=12 and courseids[1]=34.
        String[] ids = StringUtils.split(courseids, ",");
        for(int i=0; i<ids.length; i++) {
        	pairs.add(new BasicNameValuePair("courseids["+i+"]",ids[i]));
        }
        
        String url = "http://learn.example/api-index-selectCourses.html";

        this.response(url, pairs, callback);
        
        // The request has already completed when this runs, so the refresh sees the new selection;
        // it does nothing when no login has stored a token.
        refreshSelectedCourses();
    }

	@Override
	public void unchooseCourse(String token, String courseids, LearnHttpCallback callback) {
		List<NameValuePair> pairs=new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair("token", token));
        
        String[] ids = StringUtils.split(courseids, ",");
        for(int i=0; i<ids.length; i++) {
        	pairs.add(new BasicNameValuePair("courseids["+i+"]",ids[i]));
        }
        
        String url = "http://learn.example/api-index-studentElectiveDel.html";

        this.response(url, pairs, callback);
        
        // Same post-request refresh as chooseCourse, so the cached list drops the removed courses.
        refreshSelectedCourses();
	}

	@Override
	public void findThemes(LearnHttpCallback callback) {
		String url = "http://learn.example/api-index-themes.html";

		this.response(url, null, callback);
	}

	@Override
	public void selectCenter(String grade, String type, String page,
			String size, String token, LearnHttpCallback callback) {
		
		List<NameValuePair> pairs=new ArrayList<NameValuePair>();
		
		// Only grades "1" to "3" are forwarded; page, size and token are always added.
		if(StringUtils.equals(grade, "1")
        		|| StringUtils.equals(grade, "2")
        		|| StringUtils.equals(grade, "3")) {
        	pairs.add(new BasicNameValuePair("grade",grade));
        }
		
		pairs.add(new BasicNameValuePair("page", page));
        pairs.add(new BasicNameValuePair("size", size));
        pairs.add(new BasicNameValuePair("token", token));
        
        String url = "http://learn.example/api-index-selectcenter.html";

        this.response(url, pairs, callback);
	}

	@Override
	public void getLearningClaim(int grade, LearnHttpCallback callback) {
		
		String url = null;
		
		// Maps the grade constants to the number in the URL path: GRADE_PRI to 1, GRADE_JUN to 2,
		// GRADE_SEN to 3.
		switch (grade) {
		case IConstant.Type.GRADE_PRI:
			url = "http://learn.example/api-index-learningClaim-grade-1.html";
			break;
			
		case IConstant.Type.GRADE_JUN:
			url = "http://learn.example/api-index-learningClaim-grade-2.html";
			break;
			
		case IConstant.Type.GRADE_SEN:
			url = "http://learn.example/api-index-learningClaim-grade-3.html";
			break;

		default:
			break;
		}
		
		HttpGet request=new HttpGet(url);
		this.response(request, callback);
		
	}

	@Override
	public void findStudyProgress(String token, LearnHttpCallback callback) {
		List<NameValuePair> pairs=new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("token",token));
		
		this.response("http://learn.example/api-index-study_progress.html", pairs, callback);
	}

	/**
	 * Posts command as a Gson-serialized JSON body instead of form fields. It checks connectivity
	 * first, makes a single attempt with no retry, and applies the same status routing as the form
	 * helper.
	 */
	private <Input extends Command> void execute(HttpPost request, Input command, LearnHttpCallback callback) {
        if(!Connection.getInstance(context).isConnected()) {
            // With no connection it reports an error and sends nothing.
            callback.error(new LearnException("\u65e0\u7f51\u7edc\u94fe\u63a5"));
            return;
        }

        // Both headers declare JSON, so the body is sent and expected as JSON rather than form
        // data.
        request.setHeader("Accept", "application/json");
        request.setHeader("Content-type", "application/json");

        StringEntity arrayEntity = null;
        String json =gson.toJson(command);
        logger.debug("##### request: json: " + json);

        try {
            arrayEntity = new StringEntity(json, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        try {
            request.setEntity(arrayEntity);

            HttpClient httpclient = this.createHttpClient();

            // Measures the blocking execute call and logs the elapsed milliseconds.
            long millis = System.currentTimeMillis();
            HttpResponse response = httpclient.execute(request);
            long currentTimeMillis = System.currentTimeMillis();
            logger.debug("http_request  time:{}", currentTimeMillis - millis);

            if (response.getStatusLine().getStatusCode() == 200) {
                String result = EntityUtils.toString(response.getEntity());
                logger.debug("response: " + result + " url: " + request.getURI().toString());

                callback.callback(result);

            } else if (response.getStatusLine().getStatusCode() == 500 && response.containsHeader("xkb-errmsg")) {
                // The server reports its own errors as status 500 with a Base64-encoded message in
                // this header; only the first header value is decoded and passed to prompt.
                Header[] msg = response.getHeaders("xkb-errmsg");
                String error = new String(Base64.decode(msg[0].getValue().getBytes()));
                logger.debug("error: " + error);

                callback.prompt(error);
            } else {
                // Any other status becomes an error carrying the numeric code; for example, a 404
                // response yields a message ending in "code: 404".
                callback.error(new LearnException("\u8bf7\u6c42\u5931\u8d25 code: "+response.getStatusLine().getStatusCode()));
            }
            httpclient.getConnectionManager().shutdown();

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            callback.error(new LearnException("\u8bf7\u6c42\u5931\u8d25"));
        } catch (IOException e) {
            e.printStackTrace();
            callback.error(new LearnException("\u8bf7\u6c42\u5931\u8d25"));
        }
    }

    /**
     * Form-encoded POST helper used by most endpoints. It runs on the calling thread, retries only
     * on IOException, and routes each finished request to one callback method before shutting the
     * client down. It does not consult Connection first, so an offline device goes through the
     * retry loop before the error is reported.
     */
    private void response(String url,List<NameValuePair> pairs,final LearnHttpCallback callback) {
        HttpPost request=new HttpPost(url);
        // 初始化httpclient
        HttpClient httpClient=this.createHttpClient();
        // Counts retries, not attempts: failures seen with retry at 0, 1 and 2 loop again, and a
        // failure at retry 3 reports the error, so at most four requests are sent.
        int retry =0;
        // retries on I/O failure, giving up after three retries
        while(true){
            try{
                if(pairs!=null){
                    // The entity is rebuilt on every pass, while the same HttpPost and client are
                    // reused across attempts.
                    request.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
                }
                // Blocks the calling thread for up to the connect and read timeouts on each
                // attempt.
                HttpResponse httpResponse = httpClient.execute(request);

                if (httpResponse.getStatusLine().getStatusCode() == 200) {
                    String result=EntityUtils.toString(httpResponse.getEntity());

                    logger.debug("url: "+url+"\n result: "+result);

                    callback.callback(result);
                }else if (httpResponse.getStatusLine().getStatusCode() == 500 && httpResponse.containsHeader("xkb-errmsg")){
                    Header[] msg = httpResponse.getHeaders("xkb-errmsg");
                    String error = new String(Base64.decode(msg[0].getValue()));
                    logger.debug("response error: "+error);

                    callback.prompt(error);
                }else {
                    // Non-200 statuses, including a 500 without the header, are reported at once
                    // and never retried.
                    callback.error(new LearnException("\u5931\u8d25"));
                }
                // Runs after the callback returns; the body has already been read into a string,
                // so shutting down here loses nothing.
                httpClient.getConnectionManager().shutdown();
                return;
            }catch (IOException e){
                e.printStackTrace();
                if(retry>=3){
                	callback.error(new LearnException("\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38"));
                	httpClient.getConnectionManager().shutdown();
                	return;
                }
                retry++;
                logger.debug("response retry :"+retry);
            }
        }
    }

    /**
     * GET counterpart of the POST helper: it checks connectivity first, makes a single attempt,
     * and uses the same three-way status routing.
     */
    private void response(HttpGet request,LearnHttpCallback callback) {
        if(!Connection.getInstance(context).isConnected()) {
            callback.error(new LearnException("\u65e0\u7f51\u7edc\u94fe\u63a5"));
            return;
        }

        try {
            HttpClient httpclient = this.createHttpClient();

            long millis = System.currentTimeMillis();
            HttpResponse response = httpclient.execute(request);
            long currentTimeMillis = System.currentTimeMillis();
            logger.debug("http_request  time:{}", currentTimeMillis - millis);

            if (response.getStatusLine().getStatusCode() == 200) {
                String result = EntityUtils.toString(response.getEntity());
                logger.debug("response: " + result+" url: "+request.getURI().toString());

                callback.callback(result);

            } else if (response.getStatusLine().getStatusCode() == 500 && response.containsHeader("xkb-errmsg")) {
                Header[] msg = response.getHeaders("xkb-errmsg");
                String error = new String(Base64.decode(msg[0].getValue()));
                logger.debug("response error: " + error);

                callback.prompt(error);
            } else {
                callback.error(new LearnException("\u8bf7\u6c42\u5931\u8d25"));
            }
            httpclient.getConnectionManager().shutdown();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            callback.error(new LearnException("\u8bf7\u6c42\u5931\u8d25"));
        } catch (IOException e) {
            e.printStackTrace();
            callback.error(new LearnException("\u8bf7\u6c42\u5931\u8d25"));
        }
    }

    /**
     * Builds a new client for each request with the class's connect and read timeouts; the caller
     * shuts its connection manager down when done.
     */
    private HttpClient createHttpClient() {
        HttpClient httpClient = new DefaultHttpClient();
        httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, ConnectionTimeout);
        httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, SoTimeout);
        return httpClient;
    }

    private Gson createGson() {
        return new Gson();
    }

	@Override
	public void uploadStudyRecord(String token, String record, LearnHttpCallback callback) {
		List<NameValuePair> pairs=new ArrayList<NameValuePair>();
		// The record argument is sent as one form field; the token argument is not added here, and
		// syncStudyRecord places it inside the RecordCommand it serializes into that field.
		pairs.add(new BasicNameValuePair("record",record));

        String url = "http://learn.example/api-index-offlineUploadStudyRecord.html";
        
        this.response(url, pairs, callback);
	}

	@Override
	public void syncStudyRecord(final String token) {
		// Loads the locally stored records for this token and serializes them on the calling
		// thread, then runs the blocking upload in an AsyncTask's doInBackground.
		List<Record> records = this.courseManager.findRecordsByUserId(token);
        
		// Nothing is sent when no records are stored.
		if(records != null && records.size() > 0) {
			RecordCommand command = new RecordCommand();
			command.setToken(token);
			command.setRecord(records);
			final String record = gson.toJson(command, RecordCommand.class);
			
			new AsyncTask<Object, Object, Object>() {

				@Override
				protected Object doInBackground(Object... params) {

					uploadStudyRecord(token, record, new LearnHttpCallback() {
						
						// Prompt and error are ignored, so the records stay stored and go out
						// again on the next sync.
						@Override
						public void prompt(String prompt) {
						}
						
						@Override
						public void error(LearnException exception) {
						}
						
						@Override
						public void callback(String result) {
							android.util.Log.i("spedu", "\u79bb\u7ebf\u5b66\u4e60\u8bb0\u5f55\u4e0a\u4f20\u6210\u529f");
							// Runs on the background thread and only after a 200 response, so
							// records that failed to upload are kept.
							courseManager.clearRecord();
						}
					});
					
					return null;
				}
				
			}.execute();
		}
	}

}
